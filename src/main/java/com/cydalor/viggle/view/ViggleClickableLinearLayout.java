/*
 * Linear layout that sends an analytics event each time a click on it is handled by a click
 * listener. The event name is a fixed pattern filled with the view's content description, and the
 * optional callback set through setAdditionEventParametersCallback supplies extra parameters,
 * which go through TrackingUtils.ensureDialogNameAvailable before the event is sent.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalor.viggle.analytics.TrackingUtils;

import java.util.Map;

/**
 * LinearLayout that tracks handled clicks under its content description.
 */
public class ViggleClickableLinearLayout extends LinearLayout {

    /**
     * The %s takes the content description; without one the event is
     * CLICKABLE_LINEAR_LAYOUT_CLICK_FOR_ACTION_null.
     */
    private static final String TRACKING_EVENT_NAME = "CLICKABLE_LINEAR_LAYOUT_CLICK_FOR_ACTION_%s";

    /**
     * Null means the event has no extra parameters; a set callback is asked anew on each click.
     */
    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    public ViggleClickableLinearLayout(Context context) {
        super(context);
    }

    public ViggleClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViggleClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ViggleClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean performClick() {
        // The listener runs within this call, so tracking follows the listener's own work.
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

    private void trackClick() {
        Context context = getContext();
        // An empty description becomes null, and String.format writes it as "null".
        String contentDescription = TextUtils.isEmpty(getContentDescription()) ? null : getContentDescription().toString();

        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null
                ? mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;
        // Gets the callback's map, or null when no callback was set.
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);

        // The description is sent by itself as well as inside the event name.
        TrackingUtils.trackAutomatedEvent(context, contentDescription, String.format(TRACKING_EVENT_NAME, contentDescription), additionalParameters);
    }
}
