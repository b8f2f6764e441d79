/*
 * Shows a focusable, full-width popup inflated from pop_comment at the bottom of the anchor's
 * window. On send it trims the text, rejects empty input with a toast, and otherwise dismisses and
 * reports the comment. The callback is only ever called with confirmed true; closing by an outside
 * touch produces no callback at all.
 */
package com.sytanix.baoying.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sytanix.baoying.R;

/** The input bar at the bottom of a screen for writing a reply. */
public class ComtPopWindow {

    public interface LiveCommentResult {
        void onResult(boolean confirmed, String comment);
    }

    public static void liveCommentEdit(final Activity activity, View anchor, final LiveCommentResult result) {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_comment, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup has a background drawable, which older Android versions need before outside
        // touches will dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        pop.setOutsideTouchable(true);
        // Resize mode lets the soft keyboard push the bar up instead of covering it.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText editText = (EditText) view.findViewById(R.id.popCommentEt);
        view.findViewById(R.id.popSendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString().trim();
                // Whitespace-only input is trimmed to empty here, so it gets the toast and the
                // popup stays open.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                pop.dismiss();
                result.onResult(true, comment);
            }
        });
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Focus is requested after showing, once the edit text belongs to a visible window.
        editText.requestFocus();
    }
}
