package com.sytanix.baoying.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Login screen settings: whether the account and password are filled in from the saved user. */
public class SaveDataUtil {
    private final SharedPreferences sp;

    public SaveDataUtil(Context context) {
        sp = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
    }

    public boolean getIsSavePw() {
        return sp.getBoolean("isSavePw", false);
    }

    public void setIsSavePw(boolean save) {
        sp.edit().putBoolean("isSavePw", save).apply();
    }
}
