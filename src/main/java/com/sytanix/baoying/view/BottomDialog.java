package com.sytanix.baoying.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup holding a content view, with the given animation style, meant for the bottom of parent. */
public class BottomDialog extends PopupWindow {
    public BottomDialog(int animationStyle, View content, View parent) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimationStyle(animationStyle);
    }
}
