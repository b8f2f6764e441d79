/*
 * Clips every draw to a rounded rectangle the size of the view before ImageView draws, so the
 * image is cut to 6 dp corners; DensityUtil converts the radius again on each draw.
 */
package com.sytanix.baoying.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytanix.baoying.utils.DensityUtil;

/** An ImageView with rounded corners. */
public class RoundImageView extends ImageView {
    /**
     * One path is reused across draws; reset clears the previous shape, since the view's size may
     * have changed.
     */
    private final Path path = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = DensityUtil.dip2px(getContext(), 6);
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
