/*
 * Carousel that, when the carouselAspectRatio attribute is set, derives its height from the width
 * it is offered; without the attribute it measures exactly as the plain carousel does. Every
 * constructor reads the ratio once through init, and onMeasure applies it on each layout pass.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.cydalor.viggle.R;
import com.synnapps.carouselview.CarouselView;

/**
 * Carousel view which, when an aspect ratio is given through its attributes,
 * derives its height from its width.
 */

public class ViggleCarouselView extends CarouselView {

    /**
     * Holds -1 when the attribute is absent, which onMeasure treats as "use the normal measuring";
     * any other value is width divided by height.
     */
    private float mAspectRatio = -1f;
    private boolean mAnimStarted = false;

    public ViggleCarouselView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ViggleCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ViggleCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleCarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /*********************************************************************************************
     * Overridden methods
     ********************************************************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio == -1f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Only the size of the width spec is used, whatever its mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 and ratio 1.5 give height 720, truncated toward zero by the int
        // cast.
        int heightSize = (int) (widthSize / mAspectRatio);

        super.setMeasuredDimension(widthSize, heightSize);
        // The superclass is given an EXACTLY height spec, so it lays out its pages at the derived
        // height and not at whatever the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /*********************************************************************************************
     * Private helper methods
     ********************************************************************************************/

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The one- and two-argument constructors pass 0 for both default style values, so only the
        // XML attributes and theme can supply the ratio.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViggleCarouselView, defStyleAttr, defStyleRes);
        mAspectRatio = typedArray.getFloat(R.styleable.ViggleCarouselView_carouselAspectRatio, -1f);
        typedArray.recycle();
    }
}
