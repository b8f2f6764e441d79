/*
 * Wraps one SharedPreferences file behind a static instance: init opens the file by name and mode,
 * and getInstance hands out that instance for reading and writing boolean settings.
 */
package book.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file (opened once by MyApplication.initPrefs), e.g. the "isNight" switch.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    /**
     * Returns null until init has run; each later init call replaces the instance.
     */
    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background,
        // reporting no failure.
        prefs.edit().putBoolean(key, value).apply();
    }
}
