/*
 * Image view that turns each click a listener handled into a tracking event and maps its own
 * scale-type enum onto the platform's. performClick runs the platform click handling first, and
 * only when that returns true does trackClick build the event from the content description. The
 * extra parameters come from an optional callback that is read again on every tracked click.
 */
package com.cydalor.viggle.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydalor.viggle.analytics.TrackingUtils;

import java.util.Map;

/**
 * Image view that tracks handled clicks under its content description, with its own scale types.
 */
public class ViggleImageView extends AppCompatImageView {

    /**
     * The scale types, in the order of the imageScaleType attribute values.
     */
    public enum ScaleType {
        /**
         * Keep this order in step with the imageScaleType attribute values, as the enum's comment
         * ties the two; reordering would change what each value selects.
         */
        CENTER(ImageView.ScaleType.CENTER),
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP),
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE),
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
        FIT_END(ImageView.ScaleType.FIT_END),
        FIT_START(ImageView.ScaleType.FIT_START),
        FIT_XY(ImageView.ScaleType.FIT_XY),
        MATRIX(ImageView.ScaleType.MATRIX);

        /**
         * Read by setScaleType(ScaleType) in the outer class, which can reach this private field
         * because the enum is nested.
         */
        private final ImageView.ScaleType mImageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            mImageViewScaleType = imageViewScaleType;
        }
    }

    /**
     * The %s takes the content description, so a description of "Play" gives
     * "IMAGE_VIEW_CLICK_FOR_ACTION_Play".
     */
    private static final String TRACKING_EVENT_NAME = "IMAGE_VIEW_CLICK_FOR_ACTION_%s";

    /**
     * While this is null, clicks are tracked with a null parameter map.
     */
    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    public ViggleImageView(Context context) {
        super(context);
    }

    public ViggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViggleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // Tracked only when a click listener handled the click.
        if (result) {
            trackClick();
        }

        return result;
    }

    /**
     * Passing null turns the extra parameters off. The callback runs at click time, so it sees the
     * view as it is then.
     */
    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View> callback) {
        mAdditionalEventParametersCallback = callback;
    }

    /**
     * A null argument is ignored and keeps the current scale type. ScaleType.FIT_XY, for example,
     * calls the platform overload with ImageView.ScaleType.FIT_XY.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null) {
            setScaleType(scaleType.mImageViewScaleType);
        }
    }

    private void trackClick() {
        Context context = getContext();
        // An empty description becomes null, and String.format writes it as "null".
        String contentDescription = TextUtils.isEmpty(getContentDescription()) ? null : getContentDescription().toString();

        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null
                ? mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;
        // This runs on the same map object that is then passed to trackAutomatedEvent, which may
        // be null.
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);

        // The description is passed twice: once on its own and once inside the formatted event
        // name.
        TrackingUtils.trackAutomatedEvent(context, contentDescription, String.format(TRACKING_EVENT_NAME, contentDescription), additionalParameters);
    }
}
