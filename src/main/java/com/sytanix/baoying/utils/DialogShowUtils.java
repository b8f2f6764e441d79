/*
 * Handles a Type 401 reply. The stored user is marked logged out and saved, and then a dialog that
 * cannot be cancelled sends the user to LoginActivity. A static field remembers the last dialog so
 * that several 401 replies arriving together open only one.
 */
package com.sytanix.baoying.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sytanix.baoying.activity.LoginActivity;
import com.sytanix.baoying.bean.User;

/** Shown when the portal answers Type 401: the session ended, so the user signs in again. */
public class DialogShowUtils {
    /**
     * This holds the last dialog created; while it is showing, further calls return at once.
     */
    private static AlertDialog shown;

    public static void showLoginOutDialog(final Context context) {
        if (shown != null && shown.isShowing()) {
            return;
        }
        // A finishing activity is skipped, so no dialog is attached to a window that is going
        // away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The logged-out state is saved before the dialog appears, so it holds even if the user
        // never taps OK.
        User.getInstance().setLogin(false);
        User.getInstance().save();
        shown = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("登录已过期，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("NeedCallback", false);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .create();
        shown.show();
    }
}
