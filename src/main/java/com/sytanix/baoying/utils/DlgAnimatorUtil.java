/*
 * Animates a dialog's content view, fading it in from 80% scale on show. On cancel it shrinks and
 * fades it back out and dismisses the dialog only once that animation ends.
 */
package com.sytanix.baoying.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.view.View;

/** Fades and scales a dialog's window in, or out and then dismisses it. */
public class DlgAnimatorUtil {
    public static void showDialogAnimator(int duration, View view) {
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        // Clearing the listener matters because view.animate() reuses one animator per view, so a
        // dismiss listener left by cancel could otherwise fire.
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).setListener(null).start();
    }

    public static void cancelDialogAnimator(int duration, View view, final Dialog dialog) {
        view.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dismissing in onAnimationEnd lets the fade-out play before the window
                        // goes away.
                        dialog.dismiss();
                    }
                }).start();
    }
}
