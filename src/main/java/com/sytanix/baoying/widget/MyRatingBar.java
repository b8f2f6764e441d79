/*
 * Builds five ImageViews in the constructor and keeps one score. setStar stores the exact value
 * but shows full stars for the first Math.round(star) children, so 2.5 shows three full stars and
 * 2.4 shows two. A tap changes the score only while the bar itself is clickable.
 */
package com.sytanix.baoying.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytanix.baoying.R;

/** Five stars; setStar shows a score, and when clickable a tap on star n sets the score to n. */
public class MyRatingBar extends LinearLayout {
    private float star;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            // Copied into a final variable so each listener keeps its own star number, 1 to 5.
            final int score = i + 1;
            ImageView image = new ImageView(context);
            image.setPadding(2, 2, 2, 2);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyRatingBar.this.isClickable()) {
                        setStar(score);
                    }
                }
            });
            addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // A score of 0 shows all five stars empty until a caller sets one.
        setStar(0);
    }

    public void setStar(float star) {
        this.star = star;
        for (int i = 0; i < 5; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < Math.round(star) ? R.mipmap.star_full : R.mipmap.star_empty);
        }
    }

    public float getStar() {
        return star;
    }
}
