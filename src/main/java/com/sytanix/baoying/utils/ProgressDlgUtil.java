/*
 * Shows a ProgressDialog with the given message and returns it.
 */
package com.sytanix.baoying.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal "please wait" dialog. */
public class ProgressDlgUtil {
    public static ProgressDialog showPD(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The dialog cannot be cancelled, so the caller must dismiss the returned dialog itself.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
