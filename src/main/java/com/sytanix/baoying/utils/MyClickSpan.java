package com.sytanix.baoying.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable text span that hands the click to a listener. */
public class MyClickSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public MyClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
