package com.cydalor.viggle.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Button that tracks handled clicks and can swap its left drawable for an animated loading
 * drawable. The left drawable is placed just before the centred text.
 */
public class ViggleButton extends AppCompatButton {

    private static final String TAG = "ViggleButton";

    private static final String TRACKING_EVENT_NAME = "BUTTON_CLICK_FOR_ACTION_%s";

    /**
     * The upper end of the Drawable level range, 0 to 10000.
     */
    private static final int MAX_LEVEL = 10000;

    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    /**
     * Cache the button title string so that the tracking service can use this cached string.
     */
    private String mTitleText = null;

    /**
     * Padding between the drawable and the text, used when centering the drawable.
     */
    private int mDrawablePadding = 0;

    /**
     * Stores the currently set drawables so that they can be restored after loading.
     */
    private Drawable[] mDrawables = null;

    /**
     * If this flag is true, then the button shall not listen to click events.
     * The button shall be transformed to show a loading symbol only.
     */
    private boolean mIsLoadInProgress = false;

    /**
     * The loading symbol drawable currently being used to indicate the loading operation.
     */
    private Drawable mLoadingDrawable = null;

    /**
     * Specifies the type of interpolator used in the animation.
     * Interpolators define the rate of change of the animation through time.
     */
    private Interpolator mInterpolator = null;

    /**
     * Defines the transform info to apply at a given time for animation.
     */
    private Transformation mTransformation = null;

    /**
     * Defines the animation which shall be applied on the loading drawable.
     */
    private AlphaAnimation mAnimation = null;

    /**
     * Flag indicating whether the animation is currently in play.
     */
    private boolean mIsAnimating = false;

    /**
     * Indicates whether the loading drawable is currently being used for drawing.
     * This is required to handle animation.
     */
    private boolean mInDrawing = false;

    /*********************************************************************************************
     * Constructors
     *********************************************************************************************/

    public ViggleButton(Context context) {
        // Delegates so that init() runs only once.
        this(context, null);
    }

    public ViggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Only the left drawable is repositioned, because it is the only one drawn beside the
        // centred text.
        if (left != null) {
            updateDrawableBounds(left);
        }
    }

    /**
     * Loads the given drawable resources via {@link AppCompatResources} and sets them
     * as relative compound drawables.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // Ids of 0 or below mean no drawable. The drawables are set as relative drawables, so left
        // becomes start and right becomes end.
        Drawable leftDrawable = left > 0 ? AppCompatResources.getDrawable(getContext(), left) : null;
        Drawable rightDrawable = right > 0 ? AppCompatResources.getDrawable(getContext(), right) : null;
        Drawable topDrawable = top > 0 ? AppCompatResources.getDrawable(getContext(), top) : null;
        Drawable bottomDrawable = bottom > 0 ? AppCompatResources.getDrawable(getContext(), bottom) : null;

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * Indicates whether the button shall be showed in loading mode or not.
     *
     * @param isLoadInProgress {@code true} to show the button loading indicator and {@code false} to dismiss it
     */
    public void setLoadingVisibility(boolean isLoadInProgress) {
        if (isLoadInProgress) {
            // Repeated calls with true do nothing, so the saved drawables are never overwritten by
            // the loading drawable.
            if (!mIsLoadInProgress) {
                // getCompoundDrawablesRelative() returns start, top, end, bottom. These are restored
                // when loading ends.
                mDrawables = TextViewCompat.getCompoundDrawablesRelative(this);

                mIsLoadInProgress = true;
                if (mLoadingDrawable == null) {
                    mLoadingDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_progress_white);
                }

                // The loading drawable takes only the left slot. The other drawables stay as they
                // were.
                Drawable leftDrawable = mLoadingDrawable;
                Drawable topDrawable = null;
                Drawable rightDrawable = null;
                Drawable bottomDrawable = null;

                if (mDrawables != null) {
                    topDrawable = mDrawables[1];
                    rightDrawable = mDrawables[2];
                    bottomDrawable = mDrawables[3];
                }

                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, leftDrawable, topDrawable, rightDrawable, bottomDrawable);

                startAnimation();
            }
        } else if (mIsLoadInProgress) {
            if (mLoadingDrawable != null) {
                stopAnimation();
            }

            Drawable leftDrawable = null;
            Drawable topDrawable = null;
            Drawable rightDrawable = null;
            Drawable bottomDrawable = null;

            if (mDrawables != null) {
                leftDrawable = mDrawables[0];
                topDrawable = mDrawables[1];
                rightDrawable = mDrawables[2];
                bottomDrawable = mDrawables[3];
            }

            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, leftDrawable, topDrawable, rightDrawable, bottomDrawable);
            // Cleared only after the original drawables are back, so performClick() keeps ignoring
            // clicks until then.
            mIsLoadInProgress = false;

            // Clear the cached drawables from memory
            mDrawables = null;
        }
    }

    /**
     * Indicates whether the loading indicator is currently in visible state
     *
     * @return {@code true} if the button currently visibly indicates that it is loading, {@code false} otherwise
     */
    public boolean isLoadingIndicatorVisible() {
        return mIsLoadInProgress;
    }

    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View> callback) {
        mAdditionalEventParametersCallback = callback;
    }

    /*********************************************************************************************
     * Public overridden methods
     *********************************************************************************************/

    /**
     * Helper method to invalidate the drawable in order to redraw the drawing buffer.
     * This is required during animation.
     *
     * @param drawable The drawable which need to be redrawn.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        // setLevel() inside onDraw() would otherwise request a redraw from within drawing.
        // onDraw() posts its own invalidation instead.
        if (!mInDrawing) {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading can outlive a detach, so the animation is restarted from the beginning on
        // reattach.
        if (mIsLoadInProgress) {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable = getLeftDrawable();
        if (drawable == null) {
            // Nothing need to be done
            return;
        }

        // The superclass draws the left drawable at its own bounds, vertically centred. Those
        // bounds come from updateDrawableBounds().
        canvas.save();

        int padding = getPaddingLeft();
        int paddingTop = getPaddingTop();
        canvas.translate(padding, paddingTop);

        // Apply transformation to the canvas
        long time = getDrawingTime();
        if (mIsAnimating) {
            // With a linear 0 to 1 alpha over 4000 ms, the level is alpha * 10000. For example,
            // 1000 ms in gives alpha 0.25 and level 2500.
            mAnimation.getTransformation(time, mTransformation);
            float scale = mTransformation.getAlpha();

            try {
                mInDrawing = true;
                mLoadingDrawable.setLevel((int) (scale * MAX_LEVEL));
            } finally {
                mInDrawing = false;
            }

            // Keeps frames coming for as long as the animation runs.
            ViewCompat.postInvalidateOnAnimation(this);
        }

        canvas.restore();
    }

    /**
     * Updates the positioning of the drawable bounds to make it aligned properly.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Drawable drawable = getLeftDrawable();
        if (drawable != null) {
            updateDrawableBounds(drawable);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        Drawable drawable = getLeftDrawable();
        if (drawable != null) {
            updateDrawableBounds(drawable);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimationStatusOnVisibility(visibility);
    }

    /**
     * Ignores the click while the button is in loading state.
     * Otherwise performs the click and tracks it if it was handled.
     */
    @Override
    public boolean performClick() {
        if (mIsLoadInProgress) {
            // While loading, the click is consumed without calling the listener or tracking.
            return true;
        }

        // Captured before the listener runs, because the listener may change the text.
        mTitleText = !TextUtils.isEmpty(getText()) ? getText().toString() : null;

        boolean result = super.performClick();
        if (result) {
            trackClick();
        } else {
            // A click that no listener handled is not tracked, so the cached title is dropped.
            mTitleText = null;
        }

        return result;
    }

    @Override
    public void setVisibility(int visibility) {
        // An unchanged visibility is ignored, so the animation is not restarted needlessly.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            updateAnimationStatusOnVisibility(visibility);
        }
    }

    /**
     * Lets the loading drawable and the left drawable be treated as drawables of this view,
     * so that their invalidations are handled.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        Drawable leftDrawable = getLeftDrawable();

        // Accepting these drawables lets their invalidations redraw this view.
        return who == mLoadingDrawable || who == leftDrawable || super.verifyDrawable(who);
    }

    /*********************************************************************************************
     * Private helper methods
     *********************************************************************************************/

    /**
     * Returns the left compound drawable, or {@code null} if none is set.
     */
    private Drawable getLeftDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] == null) {
            return null;
        }

        return drawables[0];
    }

    private Drawable getTintedDrawable(Drawable drawable, ColorStateList colorStateList) {
        if (drawable != null) {
            // Wrapping is required before setTintList() for tinting through DrawableCompat. A null
            // drawable passes through unchanged.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, colorStateList);
        }

        return drawable;
    }

    private void init(Context context, AttributeSet attrs) {
        if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getHint()) && StringUtils.isBlank(getContentDescription())) {
            ViggleLog.logError(TAG, "Button has neither title nor content description. So, it will not be usable in accessibility mode.");
        }

        if (attrs != null) {
            updateResources(context, attrs);
            // Views created from code keep a padding of 0. With attributes, the padding is 12dp
            // converted to pixels.
            mDrawablePadding = GeneralUtils.convertDpToPixels(context, 12);
        }
    }

    private void updateResources(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppBaseTheme_ViggleButton);
        // -1 means no custom font was given.
        int customFontId = typedArray.getInt(R.styleable.AppBaseTheme_ViggleButton_selectableFont, -1);
        ColorStateList colorTint = typedArray.getColorStateList(R.styleable.AppBaseTheme_ViggleButton_selectableDrawableTint);
        int leftDrawableId = typedArray.getResourceId(R.styleable.AppBaseTheme_ViggleButton_selectableDrawableStart, -1);
        int rightDrawableId = typedArray.getResourceId(R.styleable.AppBaseTheme_ViggleButton_selectableDrawableEnd, -1);
        int topDrawableId = typedArray.getResourceId(R.styleable.AppBaseTheme_ViggleButton_selectableDrawableTop, -1);
        int bottomDrawableId = typedArray.getResourceId(R.styleable.AppBaseTheme_ViggleButton_selectableDrawableBottom, -1);
        typedArray.recycle();

        if (customFontId != -1) {
            setTypeface(CustomFont.getFont(context, customFontId));
        }

        Drawable leftDrawable = null, rightDrawable = null, topDrawable = null, bottomDrawable = null;
        if (leftDrawableId > 0) {
            leftDrawable = AppCompatResources.getDrawable(getContext(), leftDrawableId);
        }

        if (rightDrawableId > 0) {
            rightDrawable = AppCompatResources.getDrawable(getContext(), rightDrawableId);
        }

        if (topDrawableId > 0) {
            topDrawable = AppCompatResources.getDrawable(getContext(), topDrawableId);
        }

        if (bottomDrawableId > 0) {
            bottomDrawable = AppCompatResources.getDrawable(getContext(), bottomDrawableId);
        }

        if (colorTint != null) {
            leftDrawable = getTintedDrawable(leftDrawable, colorTint);
            topDrawable = getTintedDrawable(topDrawable, colorTint);
            rightDrawable = getTintedDrawable(rightDrawable, colorTint);
            bottomDrawable = getTintedDrawable(bottomDrawable, colorTint);
        }

        // Set as relative drawables, so left becomes start and right becomes end.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * Starts the animation for loading indicator from the beginning.
     */
    private void startAnimation() {
        mIsAnimating = true;

        if (mInterpolator == null) {
            // Set the interpolator for the animation which runs on the loading indicator
            mInterpolator = new LinearInterpolator();
        }

        if (mTransformation == null) {
            mTransformation = new Transformation();
        } else {
            // The animation objects are reused across loads and only reset here.
            mTransformation.clear();
        }

        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0f, 1f);
        } else {
            mAnimation.reset();
        }

        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setDuration(4000);
        mAnimation.setInterpolator(mInterpolator);
        // The clock starts at the first getTransformation() call in onDraw().
        mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);

        // onDraw() drives the animation, so a redraw is needed to start it. postInvalidate() may
        // be called from any thread.
        postInvalidate();
    }

    private void stopAnimation() {
        // Only the level updates stop. The drawable keeps its last level.
        mIsAnimating = false;
        postInvalidate();
    }

    private void trackClick() {
        Context context = getContext();
        String titleForTracking = mTitleText;

        // Falls back to the content description when the button has no text. The result is null
        // when both are missing.
        if (TextUtils.isEmpty(titleForTracking)) {
            titleForTracking = getContentDescription() != null ? getContentDescription().toString() : null;
        }

        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null ?
                mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);

        // For example, the title "Submit" gives "BUTTON_CLICK_FOR_ACTION_Submit".
        TrackingUtils.trackAutomatedEvent(context, titleForTracking, String.format(TRACKING_EVENT_NAME, titleForTracking), additionalParameters);
    }

    private void updateAnimationStatusOnVisibility(int visibility) {
        if (mIsLoadInProgress) {
            // Hidden states pause the animation. Becoming visible restarts it from the beginning.
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stopAnimation();
            } else {
                startAnimation();
            }
        } else if (mIsAnimating) {
            stopAnimation();
        }
    }

    private void updateDrawableBounds(Drawable drawable) {
        CharSequence text = getText();
        // With empty text, the bounds are left as they are.
        if (TextUtils.isEmpty(text)) {
            // Don't centre align the drawable if the text is empty
            return;
        }

        // Place the drawable just before the centred text
        Rect bounds = drawable.getBounds();
        int drawableWidth = drawable.getIntrinsicWidth();
        float textWidth = getPaint().measureText(text, 0, text.length());

        int textWidthPx = (int) textWidth;
        // getWidth() is 0 before layout. onSizeChanged() recomputes the bounds once the size is
        // known.
        int remainingWidth = getWidth() - textWidthPx;

        // For example, view width 400, text width 100, padding 36 and drawable width 48 give
        // remainingWidth 300, start 150 - 84 = 66 and end 114.
        int start = (remainingWidth / 2) - (mDrawablePadding + drawableWidth);
        int end = start + drawableWidth;

        Rect newBounds = new Rect();
        // Keeps the existing top and bottom. Only the horizontal position changes.
        newBounds.set(bounds);
        newBounds.left = start;
        newBounds.right = end;

        drawable.setBounds(newBounds);
    }
}
