/*
 * Styles itself once in the constructor as white text on a red rounded background, then shows or
 * hides itself through setBadgeCount, which treats null, empty and "0" alike.
 */
package com.sytanix.baoying.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A small red count badge; hidden while the count is empty or 0. */
public class BadgeView_bcw extends TextView {
    public BadgeView_bcw(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable shape = new GradientDrawable();
        // A radius far above the badge's height rounds both short ends into a pill shape.
        shape.setCornerRadius(100);
        shape.setColor(Color.RED);
        setBackground(shape);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // 16 dp becomes 32 px at density 2, which keeps a one-digit badge from being narrower than
        // it is tall.
        setMinWidth((int) (16 * getResources().getDisplayMetrics().density));
        setPadding(6, 0, 6, 0);
    }

    public void setBadgeCount(String count) {
        // Only the exact string "0" hides the badge; "00" or " 0" is still shown as text.
        boolean none = count == null || count.isEmpty() || "0".equals(count);
        setText(none ? "" : count);
        setVisibility(none ? View.GONE : View.VISIBLE);
    }
}
