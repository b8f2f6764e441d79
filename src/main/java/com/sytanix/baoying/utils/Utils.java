package com.sytanix.baoying.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {
    /** The UTF-8 text of a Base64 string (a class's QR code); "" when it is not Base64. */
    public static String getFromBase64(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
