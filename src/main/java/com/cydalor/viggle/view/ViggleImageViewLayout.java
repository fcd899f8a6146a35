/*
 * Shows an image inside a frame that switches between a main ViggleImageView and a fallback
 * default image, with an optional loading spinner, rounded-corner clipping, state-driven tint and
 * click tracking. init inflates the child layout, reads android:background and the custom
 * attributes, and decides which image is shown first. Network loads start in
 * prepareNetworkImageLoading and go through ImageUtil, which reports back through onSuccess or
 * onError. Those two switch the visible child, hide the spinner and notify the listener. The
 * layout's background is shared state: it is the XML background, the default-image background or
 * nothing, depending on which show or prepare method ran last.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

public class ViggleImageViewLayout extends ViggleClickableFrameLayout implements ImageUtil.Callback {
    public interface OnImageLoadedListener {
        void onImageLoadFailure(ViggleImageViewLayout view);

        void onImageLoadSuccess(ViggleImageViewLayout view);
    }

    private static final String TAG = "ViggleImageViewLayout";

    /**
     * The %s is filled with the content description. When that is empty, the name ends in the text
     * null, because String.format writes a null argument that way.
     */
    private static final String TRACKING_EVENT_NAME = "IMAGE_BUTTON_CLICK_FOR_ACTION_%s";

    /**
     * Index into ANDROID_STYLEABLE. It must match the position of android.R.attr.background in
     * that array.
     */
    private static final int ANDROID_STYLEABLE_BACKGROUND = 0;

    private static final int[] ANDROID_STYLEABLE = {android.R.attr.background};

    private ViggleImageView mImageView = null;

    private AppCompatImageView mDefaultImageView = null;

    private ProgressBar mLoadingIndicator = null;

    private boolean mShouldShowLoadingIndicator = true;

    /**
     * The android:background value read in init. It is kept apart from getBackground so it can be
     * put back when a network load starts or the default background is turned off.
     */
    private Drawable mBackgroundDrawable = null;

    /**
     * -1 means there is no default image. setDefaultImageResource ignores -1, and init logs an
     * error when neither this nor an image is set.
     */
    private int mDefaultImageRes = -1;

    /**
     * Used as the layout background only while the default image is visible and
     * mShouldShowDefaultImageBackground is true.
     */
    private Drawable mDefaultImageBackgroundDrawable = null;

    private boolean mShouldShowDefaultImageBackground = true;

    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    /**
     * get() may return null, so each callback checks the result before calling the listener.
     */
    private ViggleWeakReference<OnImageLoadedListener> mOnImageLoadedListenerRef = null;

    /**
     * Read from imageTint. updateImageTint turns it into a color filter each time the drawable
     * state changes.
     */
    private ColorStateList mTintColorStateList = null;

    /**
     * Rounded-rect clip that onSizeChanged rebuilds. It stays null when no corner radius was set,
     * and onDraw then clips nothing.
     */
    private Path mClipPath = null;

    // The radius of each corner.
    private float[] mCornerRadii = null;

    public ViggleImageViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ViggleImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViggleImageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public ViggleImageViewLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The tint depends on states such as pressed or focused, so it is recomputed on every
        // state change rather than once in init.
        updateImageTint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the content before drawing.
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Without radii there is nothing to clip, and mClipPath stays null.
        if (mCornerRadii == null) {
            return;
        }

        if (mClipPath == null) {
            mClipPath = new Path();
        } else {
            // The path object is reused across resizes. reset drops the old rectangle so that only
            // the current size is clipped.
            mClipPath.reset();
        }

        int right = w - getPaddingRight();
        int bottom = h - getPaddingBottom();
        // The clip covers the padded content area. For a 100x50 view with 10px padding on each
        // side, the rect is (10, 10, 90, 40).
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), right, bottom);
        mClipPath.addRoundRect(rect, mCornerRadii, Path.Direction.CW);
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // Tracks only the clicks that the superclass reports as handled.
        if (result) {
            trackClick();
        }
        return result;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void resetImage() {
        // Cancels the load and then runs onError. This shows the default image, hides the spinner,
        // and also reports onImageLoadFailure to the listener.
        ImageUtil.INSTANCE.cancelImageLoading(mImageView);
        onError();
    }

    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View>
                                                           callback) {
        mAdditionalEventParametersCallback = callback;
    }

    public void setContentDescription(int contentDescriptionRes) {
        setContentDescription(getContext().getString(contentDescriptionRes));
    }

    public void setDefaultImageResource(int resId) {
        // -1 is the no-default marker and is ignored. Any other id replaces the fallback image.
        if (resId != -1) {
            mDefaultImageRes = resId;
            mDefaultImageView.setImageResource(mDefaultImageRes);

            // Switches to the fallback only when the main image has no drawable, so an image that
            // is already shown stays visible.
            if (mImageView.getDrawable() == null) {
                showDefaultImageView();
            }
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // Any load pending on mImageView is cancelled before the image below is applied.
        ImageUtil.INSTANCE.cancelImageLoading(mImageView);

        // A null drawable falls back to the default image and, if enabled, the default background.
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
            showOriginalImageView();
        } else {
            showDefaultImageView();
        }
    }

    public void setImageResource(int resId) {
        ImageUtil.INSTANCE.cancelImageLoading(mImageView);

        // Ids of 0 or below count as no image, and the default image is shown instead.
        if (resId > 0) {
            mImageView.setImageResource(resId);
            showOriginalImageView();
        } else {
            showDefaultImageView();
        }
    }

    public void setImageUrl(FragmentActivity activity, String url) {
        prepareNetworkImageLoading();
        // The view passes itself as the callback, so the result arrives in onSuccess or onError.
        // The other three loaders follow the same flow.
        ImageUtil.INSTANCE.loadImage(activity, mImageView, url, this);
    }

    public void setImageUrl(Fragment fragment, String url) {
        prepareNetworkImageLoading();
        ImageUtil.INSTANCE.loadImage(fragment, mImageView, url, this);
    }

    public void setImageUri(FragmentActivity activity, Uri uri) {
        prepareNetworkImageLoading();
        ImageUtil.INSTANCE.loadImage(activity, mImageView, uri, this);
    }

    public void setImageUri(Fragment fragment, Uri uri) {
        prepareNetworkImageLoading();
        ImageUtil.INSTANCE.loadImage(fragment, mImageView, uri, this);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Only the inner image view gets the minimum height. The frame itself is not given one
        // here.
        mImageView.setMinimumHeight(minHeight);
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        // The old reference is cleared before it is replaced. Passing null just removes the
        // listener.
        if (mOnImageLoadedListenerRef != null) {
            mOnImageLoadedListenerRef.clear();
            mOnImageLoadedListenerRef = null;
        }

        if (listener != null) {
            mOnImageLoadedListenerRef = new ViggleWeakReference<>(listener);
        }
    }

    public void setScaleType(ViggleImageView.ScaleType scaleType) {
        // Maps each ViggleImageView.ScaleType constant onto the platform ImageView.ScaleType of
        // the same name. Values with no case fall to default, and the switch does nothing for
        // them.
        switch (scaleType) {
            case CENTER:
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case FIT_CENTER:
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case FIT_END:
                mImageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case FIT_START:
                mImageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case FIT_XY:
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case MATRIX:
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            default:
                break;
        }

        mImageView.setScaleType(scaleType);
    }

    public void setShouldShowDefaultImageBackground(boolean shouldShowDefaultImageBackground) {
        mShouldShowDefaultImageBackground = shouldShowDefaultImageBackground;

        // Turning this off restores the XML background, or clears the default one when there is
        // no XML background. Turning it on applies the default background at once, whichever
        // image is showing.
        if (!mShouldShowDefaultImageBackground) {
            setOriginalBackground();
            // Clears the background only when it is the default one, so a background set some
            // other way is kept.
            if (mBackgroundDrawable == null && getBackground() == mDefaultImageBackgroundDrawable) {
                setBackground(null);
            }
        }

        if (mShouldShowDefaultImageBackground && mDefaultImageBackgroundDrawable != null) {
            setBackground(mDefaultImageBackgroundDrawable);
        }
    }

    public void setShouldShowLoadingIndicator(boolean shouldShowLoadingIndicator) {
        mShouldShowLoadingIndicator = shouldShowLoadingIndicator;

        // Turning the indicator off hides it at once, even in the middle of a load. Turning it on
        // only shows it at the next network load.
        if (!mShouldShowLoadingIndicator) {
            mLoadingIndicator.setVisibility(GONE);
        }
    }

    @Override
    public void onError() {
        // Runs when ImageUtil reports a failed load, and also from resetImage.
        mLoadingIndicator.setVisibility(GONE);

        showDefaultImageView();

        OnImageLoadedListener listener = mOnImageLoadedListenerRef != null
                ? mOnImageLoadedListenerRef.get() : null;
        if (listener != null) {
            listener.onImageLoadFailure(this);
        }
    }

    @Override
    public void onSuccess() {
        // Runs when ImageUtil reports a finished load. showOriginalImageView clears the layout
        // background so the image is shown without the default backdrop.
        mLoadingIndicator.setVisibility(GONE);

        showOriginalImageView();

        OnImageLoadedListener listener = mOnImageLoadedListenerRef != null
                ? mOnImageLoadedListenerRef.get() : null;
        if (listener != null) {
            listener.onImageLoadSuccess(this);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Check content description.
        CharSequence contentDescription = getContentDescription();
        // The content description here was set from XML by the superclass constructor. It is
        // copied to the inner image below, and an empty one is only logged.
        if (TextUtils.isEmpty(contentDescription)) {
            ViggleLog.logError(TAG, "ImageButton has no content description. So, it "
                    + "will not be usable in accessibility mode.");
        }

        // Create the view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_layout_viggle_image_view,
                this, true);
        // inflate with attachToRoot true returns this layout, so the lookups search its newly
        // added children.
        mImageView = (ViggleImageView) view.findViewById(R.id.view_viggle_image_view_layout_image);
        mDefaultImageView = (AppCompatImageView) view.findViewById(R.id
                .view_viggle_image_view_layout_image_default);
        mLoadingIndicator = (ProgressBar) view.findViewById(R.id
                .view_viggle_image_view_layout_loading);

        // Set the content description for ImageView
        mImageView.setContentDescription(contentDescription);
        // The inner image is made non-clickable so touches reach this layout and go through
        // performClick and its tracking.
        mImageView.setClickable(false);

        // Cleanup the background of image view.
        mImageView.setBackground(null);

        // Cleanup the padding of image view.
        mImageView.setPadding(0, 0, 0, 0);

        // Read attributes.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_STYLEABLE);
            // Stored on its own so the XML background can be restored after it has been swapped
            // for the default background or cleared.
            mBackgroundDrawable = typedArray.getDrawable(ANDROID_STYLEABLE_BACKGROUND);
            typedArray.recycle();

            // Read attribute from layout.
            typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ViggleImageViewLayout);
            mDefaultImageBackgroundDrawable = typedArray.getDrawable(R.styleable
                    .ViggleImageViewLayout_imageDefaultBackground);

            mDefaultImageRes = typedArray.getResourceId(R.styleable.ViggleImageViewLayout_imageDefault, -1);

            // Set the tint for the image.
            mTintColorStateList = typedArray.getColorStateList(R.styleable
                    .ViggleImageViewLayout_imageTint);

            int imageResId = typedArray.getResourceId(R.styleable.ViggleImageViewLayout_imageRes,
                    -1);
            // An image set in XML means the default image is not needed at start; see the check at
            // the end of init.
            if (imageResId != -1) {
                mImageView.setImageResource(imageResId);
            }

            mImageView.setBaselineAlignBottom(typedArray.getBoolean(R.styleable
                    .ViggleImageViewLayout_imageBaselineAlignBottom, false));

            mImageView.setBaseline(typedArray.getDimensionPixelSize(R.styleable
                    .ViggleImageViewLayout_imageBaseline, -1));

            mImageView.setAdjustViewBounds(typedArray.getBoolean(R.styleable
                    .ViggleImageViewLayout_imageAdjustViewBounds, false));

            // Integer.MAX_VALUE leaves the width unbounded when imageMaxWidth is absent. The
            // height below works the same way.
            mImageView.setMaxWidth(typedArray.getDimensionPixelSize(R.styleable
                    .ViggleImageViewLayout_imageMaxWidth, Integer.MAX_VALUE));
            mImageView.setMaxHeight(typedArray.getDimensionPixelSize(R.styleable
                    .ViggleImageViewLayout_imageMaxHeight, Integer.MAX_VALUE));

            mImageView.setMinimumWidth(typedArray.getDimensionPixelSize(R.styleable
                    .ViggleImageViewLayout_imageMinWidth, 0));
            mImageView.setMinimumHeight(typedArray.getDimensionPixelSize(R.styleable
                    .ViggleImageViewLayout_imageMinHeight, 0));

            // Round corners for image.
            float cornerRadius = typedArray.getDimension(R.styleable
                    .ViggleImageViewLayout_imageCornerRadius, 0);
            // Each corner falls back to imageCornerRadius. With imageCornerRadius at 8px and
            // imageCornerRadiusTopLeft at 4px, the corners are 4, 8, 8 and 8.
            float cornerRadiusTopLeft = typedArray.getDimension(R.styleable
                    .ViggleImageViewLayout_imageCornerRadiusTopLeft, cornerRadius);
            float cornerRadiusTopRight = typedArray.getDimension(R.styleable
                    .ViggleImageViewLayout_imageCornerRadiusTopRight, cornerRadius);
            float cornerRadiusBottomRight = typedArray.getDimension(R.styleable
                    .ViggleImageViewLayout_imageCornerRadiusBottomRight, cornerRadius);
            float cornerRadiusBottomLeft = typedArray.getDimension(R.styleable
                    .ViggleImageViewLayout_imageCornerRadiusBottomLeft, cornerRadius);
            if (cornerRadiusTopLeft != 0 || cornerRadiusTopRight != 0
                    || cornerRadiusBottomRight != 0 || cornerRadiusBottomLeft != 0) {
                // Path.addRoundRect takes an x and a y radius for each corner, in the order
                // top-left, top-right, bottom-right, bottom-left. That is why each value appears
                // twice.
                mCornerRadii = new float[]{cornerRadiusTopLeft, cornerRadiusTopLeft,
                        cornerRadiusTopRight, cornerRadiusTopRight, cornerRadiusBottomRight,
                        cornerRadiusBottomRight, cornerRadiusBottomLeft, cornerRadiusBottomLeft};

                // A ViewGroup skips onDraw by default. This turns drawing on so that onDraw can
                // apply the clip.
                setWillNotDraw(false);
            }

            // Scale
            int scaleTypeIndex = typedArray.getInt(R.styleable
                    .ViggleImageViewLayout_imageScaleType, -1);
            // The attribute is an index into ViggleImageView.ScaleType.values(). For example, 1
            // selects the second constant, and negative or too-large values are ignored.
            if (scaleTypeIndex >= 0) {
                ViggleImageView.ScaleType[] scaleTypes = ViggleImageView.ScaleType.values();
                if (scaleTypeIndex < scaleTypes.length) {
                    setScaleType(scaleTypes[scaleTypeIndex]);
                }
            }

            // Color filter.
            int color = typedArray.getInt(R.styleable.ViggleImageViewLayout_imageColorFilter, 0);
            // 0 is the absent value and leaves the image unfiltered.
            if (color != 0) {
                mImageView.setColorFilter(color);
            }

            // Alpha.
            int alpha = typedArray.getInt(R.styleable.ViggleImageViewLayout_imageAlpha, 255);
            // 255 is fully opaque and is the default, so setAlpha is called only for other values.
            if (alpha != 255) {
                mImageView.setAlpha(alpha);
            }

            // Crop to padding.
            mImageView.setCropToPadding(typedArray.getBoolean(R.styleable
                    .ViggleImageViewLayout_imageCropToPadding, false));

            typedArray.recycle();
        }

        // This runs for views built in code too. With attrs null, mDefaultImageRes stays -1, so a
        // code-built view without an image logs the error below.
        if (mImageView.getDrawable() == null){
            if (mDefaultImageRes != -1) {
                mDefaultImageView.setImageResource(mDefaultImageRes);
                showDefaultImageView();
            } else {
                ViggleLog.logError(TAG, "ViggleImageView has no default image. This is required for the image views.");
            }
        }
    }

    private void prepareNetworkImageLoading() {
        ImageUtil.INSTANCE.cancelImageLoading(mImageView);

        // The spinner is shown only if allowed. onSuccess or onError hides it again.
        if (mShouldShowLoadingIndicator) {
            mLoadingIndicator.setVisibility(VISIBLE);
        }

        // Replaces a default-image background with the XML one. With no XML background, the
        // current background is left as it is.
        setOriginalBackground();

        // The main image is made visible before the load result arrives.
        mDefaultImageView.setVisibility(GONE);
        mImageView.setVisibility(VISIBLE);
    }

    private void setOriginalBackground() {
        if (mBackgroundDrawable != null) {
            setBackground(mBackgroundDrawable);
        }
    }

    private void showDefaultImageView() {
        mImageView.setVisibility(GONE);
        mDefaultImageView.setVisibility(VISIBLE);

        // The default background is applied only when it is enabled and set. Otherwise the current
        // background stays.
        if (mShouldShowDefaultImageBackground && mDefaultImageBackgroundDrawable != null) {
            setBackground(mDefaultImageBackgroundDrawable);
        }
    }

    private void showOriginalImageView() {
        mDefaultImageView.setVisibility(GONE);
        mImageView.setVisibility(VISIBLE);
        // Clears the layout background entirely, including one that came from XML.
        setBackground(null);
    }

    private void trackClick() {
        Context context = getContext();
        String contentDescription = TextUtils.isEmpty(getContentDescription()) ? null
                : getContentDescription().toString();

        // The callback may return null, and that null is passed on to TrackingUtils unchanged.
        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null
                ? mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;

        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);
        TrackingUtils.trackAutomatedEvent(context, contentDescription, eventName,
                additionalParameters);
    }

    @SuppressWarnings("deprecation")
    private void updateImageTint() {
        if (mTintColorStateList != null) {
            int currentTintColor = mTintColorStateList.getColorForState(getDrawableState(), 0);
            // A state color that differs from the default is multiplied into the image. The
            // default color uses SRC_ATOP, which paints it over the image's opaque pixels.
            if (currentTintColor != mTintColorStateList.getDefaultColor()) {
                mImageView.setColorFilter(currentTintColor, PorterDuff.Mode.MULTIPLY);
            } else {
                mImageView.setColorFilter(currentTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
