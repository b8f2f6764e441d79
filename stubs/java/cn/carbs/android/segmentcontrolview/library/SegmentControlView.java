/*
 * Stand-in for the SegmentControlView library (cn.carbs.android.segmentcontrolview.library): a row
 * of segment labels from the layout's app:scv_TextArray string array (declared in
 * res/values/attrs_segment.xml). The selected one shows filled; tapping another selects it and calls
 * the listener with its index.
 */
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControlView extends LinearLayout {
    private static final int COLOR = Color.parseColor("#0276bc");
    private OnSegmentChangedListener listener;
    private int selected;

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only scv_TextArray is read in this stub; the library's other scv_ attributes, such as
        // its colours and starting index, are ignored, so the first segment starts selected and
        // the colour stays fixed.
        int attr = getResources().getIdentifier("scv_TextArray", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        CharSequence[] texts = a.getTextArray(0);
        a.recycle();
        for (int i = 0; texts != null && i < texts.length; i++) {
            final int index = i;
            TextView label = new TextView(context);
            label.setText(texts[i]);
            label.setGravity(Gravity.CENTER);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad, pad, pad);
            label.setOnClickListener(v -> setSelectedIndex(index));
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    private void setSelectedIndex(int index) {
        if (index == selected) {
            return;
        }
        selected = index;
        show();
        if (listener != null) {
            listener.onSegmentChanged(index);
        }
    }

    private void show() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setSelected(i == selected);
            label.setBackgroundColor(i == selected ? COLOR : Color.WHITE);
            label.setTextColor(i == selected ? Color.WHITE : COLOR);
        }
    }
}
