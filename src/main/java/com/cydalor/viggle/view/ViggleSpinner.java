/*
 * A Spinner that stays its own item-selection listener so it can log every selection. A listener
 * set through setOnItemSelectedListener is stored and called first. The selection is then tracked
 * with parameters from the optional OnItemSelectedTrackedListener plus the position.
 * onNothingSelected is forwarded but not tracked.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class ViggleSpinner extends Spinner implements AdapterView.OnItemSelectedListener {
    public interface OnItemSelectedTrackedListener {
        Map<String, String> onItemSelectionTracked(AdapterView<?> parent, View view, int position, long id);
    }

    private static final String TAG = "ViggleSpinner";

    /**
     * %s becomes the content description, or the text null when it is empty.
     */
    private static final String TRACKING_EVENT_NAME = "ITEM_SELECTION_FOR_SPINNER_%s";

    private OnItemSelectedTrackedListener mOnItemSelectedTrackedListener = null;

    /**
     * Holds the caller's listener. The platform listener slot holds this spinner, as set in init.
     */
    private OnItemSelectedListener mOnItemSelectedListener = null;

    public ViggleSpinner(Context context) {
        this(context, null);
    }

    public ViggleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ViggleSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init();
    }

    @TargetApi(21)
    public ViggleSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        init();
    }

    public ViggleSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public void setOnItemSelectedTrackedListener(OnItemSelectedTrackedListener listener) {
        mOnItemSelectedTrackedListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Stores the listener instead of registering it, so the spinner keeps receiving the
        // callbacks and can forward them.
        mOnItemSelectedListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemSelectedListener != null) {
            // The caller's listener runs before the selection is tracked.
            mOnItemSelectedListener.onItemSelected(parent, view, position, id);
        }
        trackSelection(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onNothingSelected(parent);
        }
    }

    private void init() {
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "Spinner has no content description. So, it "
                    + "will not be usable in accessibility mode.");
        }
        // super is used because this class's own setOnItemSelectedListener only stores the
        // listener and would not register the spinner.
        super.setOnItemSelectedListener(this);
    }

    private void trackSelection(AdapterView<?> parent, View view, int position, long id) {
        Context context = getContext();
        // A map returned by the listener becomes the event parameters. A null result gives an
        // empty map.
        Map<String, String> tracking = (mOnItemSelectedTrackedListener != null) ?
                mOnItemSelectedTrackedListener.onItemSelectionTracked(parent, view, position, id) : null;
        if (tracking == null) {
            tracking = new HashMap<>();
        }

        String contentDescription = TextUtils.isEmpty(getContentDescription())
                ? null : getContentDescription().toString();

        // Same key that ViggleListView uses, and it overwrites any value the listener put there.
        // Position 0 is sent as the string 0.
        tracking.put("list_position", Integer.toString(position));

        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);
        TrackingUtils.ensureDialogNameAvailable(this, tracking);
        TrackingUtils.trackAutomatedEvent(context, contentDescription, eventName, tracking);
    }
}
