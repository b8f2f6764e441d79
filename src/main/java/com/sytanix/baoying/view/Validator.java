/*
 * Static checks that match the whole input against three precompiled patterns; a null input
 * returns false before any matching, so none of the methods throws on null.
 */
package com.sytanix.baoying.view;

import java.util.regex.Pattern;

/** Input checks: mobile number, ID card number, password (8 to 20 letters and digits, both). */
public class Validator {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /**
     * The two lookaheads require at least one digit and one letter, so 12345678 fails while
     * pass1234 passes.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{8,20}$");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isIDCard(String text) {
        return text != null && ID_CARD.matcher(text).matches();
    }

    public static boolean isPassWord(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }
}
