package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.analytics.TrackingUtils.EventParametersCallback;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * A customized ToggleButton that tracks button state changes, and logs an error when no content
 * description is set.
 */
public class ViggleToggleButton extends ToggleButton {

    /**
     * This is a customized ToggleButton.
     */
    public ViggleToggleButton(Context context) {
        // Delegates to the two-argument constructor, so init() runs exactly once.
        this(context, null);
    }

    /**
     * This is a customized ToggleButton.
     */
    public ViggleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This is a customized ToggleButton.
     */
    public ViggleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This is a customized ToggleButton.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private static final String TAG = "ViggleToggleButton";
    private static final String TRACKING_EVENT_NAME = "TOGGLE_BUTTON_STATE_CHANGED_FOR_ACTION_%s";

    private EventParametersCallback<View> mAdditionalEventParametersCallback = null;

    /**
     * Sets the reference to the implementation of {@link com.cydalor.viggle.analytics.TrackingUtils.EventParametersCallback}
     * that would be used to obtain additional event parameters, as required by the use case.
     *
     * @param additionEventParametersCallback the reference to the implementation to use.
     * @see com.cydalor.viggle.analytics.TrackingUtils.EventParametersCallback
     */
    public void setAdditionEventParametersCallback(EventParametersCallback<View> additionEventParametersCallback) {
        mAdditionalEventParametersCallback = additionEventParametersCallback;
    }

    /**
     * Just overrides {@link ToggleButton#performClick()} and performs tracking on the state change.
     */
    @Override
    public boolean performClick() {

        // CompoundButton.performClick() toggles the checked state before returning, so isChecked()
        // below already reports the new state.
        boolean clickConsumed = super.performClick();

        trackStateChange(isChecked());

        return clickConsumed;
    }

    private void init() {
        // Runs after the super constructor, so a content description set through XML attributes is
        // already applied here.
        if(TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "ToggleButton has not set the text for the button stats or the content description. So, it will not be usable in accessibility mode.");
        }
    }

    private void trackStateChange(boolean isChecked) {
        Context context = getContext();
        // An empty description becomes null, and String.format writes it as "null", giving
        // "TOGGLE_BUTTON_STATE_CHANGED_FOR_ACTION_null".
        String contentDescription = TextUtils.isEmpty(getContentDescription())? null : getContentDescription().toString();

        String buttonState;
        if(isChecked) {
            CharSequence textOn = getTextOn();
            // Falls back to "ON" or "OFF" when no label text is set for the current state.
            buttonState = TextUtils.isEmpty(textOn)? "ON" : textOn.toString();
        } else {
            CharSequence textOff = getTextOff();
            buttonState = TextUtils.isEmpty(textOff)? "OFF" : textOff.toString();
        }

        // The map returned by the callback is modified in place below.
        Map<String, String> additionalEventParameters = null;
        if(mAdditionalEventParametersCallback != null) {
            additionalEventParameters = mAdditionalEventParametersCallback.getAdditionalEventParameters(ViggleToggleButton.this);
        }

        // The callback may return null, so a fresh map is needed before put().
        if(additionalEventParameters == null) {
            additionalEventParameters = new HashMap<>();
        }

        // Overwrites any "button_state" entry supplied by the callback.
        additionalEventParameters.put("button_state", buttonState);

        // For example, the description "Like" gives "TOGGLE_BUTTON_STATE_CHANGED_FOR_ACTION_Like".
        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);

        TrackingUtils.ensureDialogNameAvailable(ViggleToggleButton.this, additionalEventParameters);
        TrackingUtils.trackAutomatedEvent(context, contentDescription, eventName, additionalEventParameters);
    }
}
