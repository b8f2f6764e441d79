/*
 * Formats the current time and counts the calendar days between two timestamp strings.
 */
package com.sytanix.baoying.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getNowTime() {
        // A new SimpleDateFormat is made on each call, because that class is not thread-safe.
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
    }

    /** Calendar days from the first date to the second ("yyyy-MM-dd ..."); 0 for the same day. */
    public static int daysBetween(String from, String to) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Only the first ten characters, the date part, are parsed; a string shorter than ten
        // characters throws.
        long start = day.parse(from.substring(0, 10)).getTime();
        long end = day.parse(to.substring(0, 10)).getTime();
        // Rounding absorbs days that are not 24 hours long: a 23-hour day gives 82800000 /
        // 86400000 ≈ 0.96, which counts as 1.
        return (int) Math.round((end - start) / 86400000.0);
    }
}
