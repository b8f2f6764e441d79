package com.sytanix.baoying.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/** File name and existence helpers for the downloads. */
public class Filehelper {
    private static final Filehelper instance = new Filehelper();

    public static Filehelper getInstance() {
        return instance;
    }

    /** The part after the last dot of a file name or url, or "" when it has none. */
    public String getExtensionName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Removes a file or a folder with everything in it. */
    public void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void sendMsg(int what, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }
}
