/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a FrameLayout whose
 * XML children are the content; setMenu(layout) inflates the menu into a panel laid over the
 * content's left side (all but the behind offset wide, with the shadow at its edge), hidden until
 * toggle(). No swiping: the mode, touch modes and fade degree have no effect.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final LinearLayout panel;
    private final FrameLayout menu;
    private final View shadow;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        panel = new LinearLayout(context);
        menu = new FrameLayout(context);
        shadow = new View(context);
        menu.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        panel.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        panel.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        panel.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = (int) (60 * getResources().getDisplayMetrics().density);
        addView(panel, lp);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // XML content goes under the menu panel, which stays the top child.
        super.addView(child, child == panel || panel == null ? index : indexOfChild(panel), params);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) panel.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        panel.requestLayout();
    }

    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public boolean isMenuShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    public void toggle() {
        panel.setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    /** Moves the activity's content into this view and puts this in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }
}
