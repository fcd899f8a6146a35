/*
 * A Gallery that ignores flings.
 */
package com.cydalor.viggle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * This class extends the Gallery removing the fling features.
 */
public class SingleScrollGallery extends Gallery {

    public SingleScrollGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true without calling super, so a fling is reported as handled but Gallery's fling
     * scrolling never runs.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }
}
