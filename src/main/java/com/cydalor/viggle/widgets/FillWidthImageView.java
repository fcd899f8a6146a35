/*
 * Image button that fills the width it is given and sets its height from the drawable's aspect
 * ratio.
 */
package com.cydalor.viggle.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cydalor.viggle.view.ViggleImageButton;

public class FillWidthImageView extends ViggleImageButton {

    public FillWidthImageView(Context context) {
        super(context);
    }

    public FillWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        // Drawables without an intrinsic width cannot be scaled by aspect ratio.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the size part of the width spec is used, and the height spec is ignored, so the
            // view takes the whole width whatever the spec mode.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Integer math, multiplying before dividing and truncating the result; for example, a
            // 200×100 drawable in a width of 1080 gives 100 * 1080 / 200 = 540.
            int height = drawable.getIntrinsicHeight() * width  / drawable.getIntrinsicWidth();

            setMeasuredDimension(width, height);
        }
    }
}
