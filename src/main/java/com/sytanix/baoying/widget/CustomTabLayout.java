/*
 * Wraps a TabLayout built in code to fill this frame, with grey tab text and a blue selected
 * colour and indicator. Every selection and every reselection goes to one optional listener as a
 * tab position. Set the listener before adding tabs: addTabItem with selected true reports
 * straight away, and a selection made before the listener exists is never reported later.
 */
package com.sytanix.baoying.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A scrollable design TabLayout that reports the chosen tab's position (also when chosen again). */
public class CustomTabLayout extends FrameLayout {
    private final TabLayout tabLayout;
    /**
     * Null until setSelectListener is called; events fired before then are dropped.
     */
    private SelectPositionListener selectListener;

    public interface SelectPositionListener {
        void onSelectPosition(int position);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.parseColor("#555555"), Color.parseColor("#0276BC"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0276BC"));
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (selectListener != null) selectListener.onSelectPosition(tab.getPosition());
            }

            // Losing selection is not reported; the report for the newly selected tab covers the
            // change.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again is reported like a new selection, so the caller
                // gets the same position a second time.
                onTabSelected(tab);
            }
        });
    }

    public void setSelectListener(SelectPositionListener listener) {
        selectListener = listener;
    }

    /** Adds a tab; it is selected (and reported) only when selected is true. */
    public void addTabItem(String title, boolean selected) {
        tabLayout.addTab(tabLayout.newTab().setText(title), selected);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
