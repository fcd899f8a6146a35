/*
 * Draws a row of round dots, one per page, in gray, with the dot for the current page in white.
 * setNumberOfDots rebuilds the child views and resets the indices, and setCurrentDot then turns
 * the last white dot gray and the new one white. Sizes come from the display width. hide posts a
 * delayed fade-out on a handler, and show cancels it and shows the dots straight away.
 */
package com.cydalor.viggle.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;

/**
 * A small helper class to manage the dots below the screens.
 */
public class ViewPagerDotsLayout extends LinearLayout {

    private static final int GRAY_COLOUR_ID = Color.rgb(96, 96, 96);

    private int numDots;
    private int currentWhiteDotIndex;
    /**
     * -1 means no dot has been white yet; getChildAt(-1) gives null, so setting that dot gray does
     * nothing.
     */
    private int previousWhiteDotIndex = -1;

    private int dotWidth;
    private int dotSpace;

    /**
     * The delay in milliseconds before hide fades the dots out.
     */
    private final int mFadeoutDelay = 2*1000; //2secs

    private Context context;

    private Handler handler = new Handler();

    public ViewPagerDotsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.numDots = 1;
        this.currentWhiteDotIndex = 0;

        setDotWidth();
    }

    public ViewPagerDotsLayout(Context context) {
        super(context);
        this.context = context;
        this.numDots = 1;
        this.currentWhiteDotIndex = 0;

        setDotWidth();
    }

    public int getNumberOfDots() {
        return this.numDots;
    }

    /**
     * All new dots start gray; none is white until setCurrentDot is called.
     */
    public void setNumberOfDots(int numDots) {
        removeAllViews();
        resetIndices();
        this.numDots = numDots;
        // With 0 or 1 dots the size is not recomputed, and the values from the last call are kept.
        if(numDots > 1){
            setDotWidth();
        }
        for (int i=0; i<numDots; i++) {
            AppCompatImageView dot = new AppCompatImageView(this.context);
            LayoutParams dotParams = new LayoutParams(dotWidth, dotWidth);
            // The first dot has no left margin; each later dot is offset by dotSpace from the one
            // before it.
            dotParams.setMargins(i==0?0:dotSpace, 0, 0, 0);
            dot.setLayoutParams(dotParams);
            dot.setImageResource(R.drawable.circle);
            // The cast requires the circle resource to inflate to a GradientDrawable; the color is
            // then changed on that drawable.
            GradientDrawable circle = (GradientDrawable) dot.getDrawable();
            circle.setColor(GRAY_COLOUR_ID);
            addView(dot);
        }
    }

    private void resetIndices() {
        currentWhiteDotIndex = 0;
        previousWhiteDotIndex = -1;
    }

    /**
     * Wraps before recoloring; with 4 dots, -1 becomes 3 and 4 becomes 0. Other out-of-range
     * indexes pass through unchanged, and no dot turns white for them.
     */
    public void setCurrentDot(int index) {
        index = checkIndexBounds(index);

        previousWhiteDotIndex = currentWhiteDotIndex;

        currentWhiteDotIndex = index;
        setGreyDot(previousWhiteDotIndex);
        setWhiteDot(currentWhiteDotIndex);
    }

    private int checkIndexBounds(int index) {
        if (index == -1) {
            index = getChildCount() - 1;
        }
        if (index == getChildCount()) {
            index = 0;
        }

        return index;
    }

    private void setWhiteDot(int index){
        AppCompatImageView currentCircle = (AppCompatImageView) getChildAt(index);
        // A missing child, such as index -1 or one past the end, is skipped.
        if (currentCircle != null) {
            GradientDrawable circle = (GradientDrawable) ((AppCompatImageView) getChildAt(index)).getDrawable();
            circle.setColor(Color.WHITE);
        }
    }

    private void setGreyDot(int index){
        AppCompatImageView currentCircle = (AppCompatImageView) getChildAt(index);
        if (currentCircle != null) {
            GradientDrawable circle = (GradientDrawable) ((AppCompatImageView) getChildAt(index)).getDrawable();
            circle.setColor(GRAY_COLOUR_ID);
        }
    }

    /**
     * Shows the dots at once and cancels a pending fade-out.
     */
    public void show() {
        // Cancelling the pending fade first means a hide called earlier can't make the dots vanish
        // after this show.
        handler.removeCallbacks(animationTask);
        clearAnimation();
        setVisibility(VISIBLE);
    }

    /**
     * Fades the dots out after mFadeoutDelay, unless show() is called before then.
     */
    public void hide() {
        handler.removeCallbacks(animationTask);
        // Removing before posting restarts the 2-second timer, so repeated hide calls fade once, 2
        // seconds after the last call.
        handler.postDelayed(animationTask, mFadeoutDelay);
    }

    private void animateFadeOut() {
        // Skips the animation when the dots are already gone, so the fade does not replay.
        if (this.getVisibility() != GONE) {
            this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            this.setVisibility(GONE);
        }
    }

    private Runnable animationTask = new Runnable()
    {
        @Override
        public void run() {
            animateFadeOut();
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setDotWidth(){
        // Reads the display through the application context, so the sizes depend on the screen
        // width only, not on this view's own bounds.
        WindowManager wm = (WindowManager) ViggleApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // For a 1080-pixel-wide display, dotWidth is 27, and with 4 dots dotSpace is 1080 / 8 =
        // 135.
        dotWidth = (int)(size.x * 0.025);
        dotSpace = (int)(size.x * (1.0 / (numDots * 2.0))); //space before each
    }
}
