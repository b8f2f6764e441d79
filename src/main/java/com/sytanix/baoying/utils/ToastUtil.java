/*
 * Shows a short toast through the application context, so it needs no activity.
 */
package com.sytanix.baoying.utils;

import android.widget.Toast;

import com.sytanix.baoying.MyApplication;

public class ToastUtil {
    public static void showToast(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
