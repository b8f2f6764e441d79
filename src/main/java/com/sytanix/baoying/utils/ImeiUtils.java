package com.sytanix.baoying.utils;

import android.provider.Settings;

import com.sytanix.baoying.MyApplication;

/** The device id sent as "Mac" on login (the Android id: it needs no phone permission). */
public class ImeiUtils {
    public static String getImei() {
        return Settings.Secure.getString(MyApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
