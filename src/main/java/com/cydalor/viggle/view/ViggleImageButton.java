package com.cydalor.viggle.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

/**
 * Image button that tracks handled clicks under its content description and can tint its image
 * from a colour resource.
 */
public class ViggleImageButton extends AppCompatImageButton {

    private static final String TAG = "ViggleImageButton";

    private static final String TRACKING_EVENT_NAME = "IMAGE_BUTTON_CLICK_FOR_ACTION_%s";

    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    public ViggleImageButton(Context context) {
        this(context, null);
    }

    public ViggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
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

    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View> callback) {
        mAdditionalEventParametersCallback = callback;
    }

    /**
     * Tints the image with the given colour or colour state list resource. 0 or below removes the
     * tint.
     */
    public void setTint(int colorResId) {
        ColorStateList tint = colorResId > 0 ? AppCompatResources.getColorStateList(getContext(), colorResId) : null;
        ImageViewCompat.setImageTintList(this, tint);
    }

    private void init() {
        // Runs after the super constructor, so a description set in XML is already applied.
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "ImageButton has no content description. So, it will not be usable in accessibility mode.");
        }
    }

    private void trackClick() {
        Context context = getContext();
        // An empty description becomes null, and String.format writes it as "null".
        String contentDescription = TextUtils.isEmpty(getContentDescription()) ? null : getContentDescription().toString();

        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null
                ? mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);

        TrackingUtils.trackAutomatedEvent(context, contentDescription, String.format(TRACKING_EVENT_NAME, contentDescription), additionalParameters);
    }
}
