/* Stand-in for the MagicWindow SDK's usage statistics (cn.magicwindow): plain, records and sends nothing. */
package cn.magicwindow;

import android.content.Context;

public class Session {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
