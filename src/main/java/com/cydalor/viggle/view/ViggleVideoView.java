/*
 * Plays video as a standard VideoView but reports every touch event as handled, so touches never
 * pass through to views underneath.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A custom video view that consumes all touch events.
 */
public class ViggleVideoView extends VideoView{
    public ViggleVideoView(Context context) {
        super(context);
    }

    public ViggleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ViggleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The superclass still gets the event for its own handling; returning true regardless of its
     * result keeps the rest of each gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
