/*
 * Checkbox that sends a tracking event after every click, whether or not the click was handled.
 * The event reports the checked state as it is after the click. It is labelled by the box's text
 * or else its content description. At construction, an error is logged when both of these are
 * empty.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class ViggleCheckBox extends CheckBox {

    public ViggleCheckBox(Context context) {
        // Delegates to the two-argument constructor, so init runs exactly once.
        this(context, null);
    }

    public ViggleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public boolean performClick() {
        // The superclass toggles the checked state, so isChecked() on the next line already holds
        // the new state.
        boolean success = super.performClick();
        trackStateChange(isChecked());

        return success;
    }

    private void init() {
        if (TextUtils.isEmpty(getText()) && TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError("ViggleCheckBox", "CheckBox has neither set the text nor the description. So, it will not be usable in accessibility mode.");
        }
    }

    private void trackStateChange(boolean isInChecked) {
        Context context = getContext();
        // Stays null when both text and description are empty, and then the event name ends in the
        // text "null".
        String textToSend = null;

        if (!TextUtils.isEmpty(getText())) {
            textToSend = getText().toString();

        } else if (!TextUtils.isEmpty(getContentDescription())) {
            textToSend = getContentDescription().toString();
        }

        String state = isInChecked ? "ON" : "OFF";
        Map<String, String> customData = new HashMap<>();
        // isSelected() is the view's selected state, which is separate from checked; the checked
        // state goes in "button_state".
        customData.put("selected", Boolean.toString(isSelected()));
        customData.put("button_state", state);

        // For example, text "Remember me" checked by a click gives
        // "CHECK_BOX_STATE_CHANGE_FOR_ACTION_Remember me" with button_state ON.
        String eventName = String.format("CHECK_BOX_STATE_CHANGE_FOR_ACTION_%s", textToSend);
        TrackingUtils.ensureDialogNameAvailable(this, customData);
        TrackingUtils.trackAutomatedEvent(context, textToSend, eventName, customData);
    }
}
