/*
 * Card view that sends a tracking event for each click that a click listener handles, naming the
 * event after the view's content description. Construction only logs an error when that
 * description is empty. An optional callback, read again at each tracked click, can add extra
 * event parameters.
 */
package com.cydalor.viggle.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

public class ViggleCardView extends CardView {

    private static final String TAG = "ViggleCardView";
    private static final String TRACKING_EVENT_NAME = "CARD_VIEW_CLICK_FOR_ACTION_%s";
    /**
     * Optional: when null, the event is sent with null extra parameters. It is read at click time,
     * so it can be set or replaced at any point after construction.
     */
    private TrackingUtils.EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    public ViggleCardView(Context context) {
        super(context);
        init();
    }

    public ViggleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean performClick() {
        // The superclass returns true only when an attached click listener ran, so clicks with no
        // listener are neither handled nor tracked.
        boolean isSuccessful = super.performClick();
        if (isSuccessful) {
            trackClick();
        }

        return isSuccessful;
    }

    public void setAdditionEventParametersCallback(TrackingUtils.EventParametersCallback<View> callback) {
        mAdditionalEventParametersCallback = callback;
    }

    private void init() {
        // Runs once, at construction; a description added later in code does not undo the logged
        // error.
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "Viggle Card view has no content description. So, it will not be usable in accessibility mode.");
        }
    }

    private void trackClick() {
        Context context = getContext();
        // An empty description becomes null rather than an empty string.
        String contentDescription = !TextUtils.isEmpty(getContentDescription()) ? getContentDescription().toString() : null;

        Map<String, String> additionalParameters = mAdditionalEventParametersCallback != null ?
                mAdditionalEventParametersCallback.getAdditionalEventParameters(this) : null;
        TrackingUtils.ensureDialogNameAvailable(this, additionalParameters);

        // For example, the description "Offer" gives the event name
        // "CARD_VIEW_CLICK_FOR_ACTION_Offer"; a null description is formatted as the text "null".
        TrackingUtils.trackAutomatedEvent(context, contentDescription, String.format(TRACKING_EVENT_NAME, contentDescription), additionalParameters);
    }
}
