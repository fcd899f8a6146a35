/*
 * A ListView that sends an analytics event for each item click the superclass reports as handled.
 * The optional OnItemClickTrackedListener supplies extra parameters, and the item position is
 * added to them before the event goes through TrackingUtils. During construction, the view only
 * logs an error when the list has no content description.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ViggleListView extends ListView {
    public interface OnItemClickTrackedListener {
        Map<String, String> onItemClickTracked(View view, int position, long id);
    }

    private static final String TAG = "ViggleListView";

    /**
     * %s becomes the content description, or the text null when it is empty.
     */
    private static final String TRACKING_EVENT_NAME = "ITEM_CLICK_FOR_LIST_VIEW_%s";

    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;

    public ViggleListView(Context context) {
        this(context, null);
    }

    public ViggleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ViggleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnItemClickTrackedListener(OnItemClickTrackedListener listener) {
        mOnItemClickTrackedListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean result = super.performItemClick(view, position, id);
        // Only clicks that the superclass reports as handled are tracked.
        if (result) {
            trackClick(view, position, id);
        }
        return result;
    }

    private void init() {
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "ListView has no content description. So, it "
                    + "will not be usable in accessibility mode.");
        }
    }

    private void trackClick(View view, int position, long id) {
        Context context = getContext();
        // When the listener returns a map, that same map is sent, so its entries become event
        // parameters. A null result, or no listener at all, starts an empty map instead.
        Map<String, String> tracking = (mOnItemClickTrackedListener != null) ?
                mOnItemClickTrackedListener.onItemClickTracked(view, position, id) : null;
        if (tracking == null) {
            tracking = new HashMap<>();
        }

        String contentDescription = TextUtils.isEmpty(getContentDescription())
                ? null : getContentDescription().toString();

        // Added after the listener's entries, so it overwrites any list_position they contain.
        // Position 3 is sent as the string 3.
        tracking.put("list_position", Integer.toString(position));

        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);
        TrackingUtils.ensureDialogNameAvailable(this, tracking);
        TrackingUtils.trackAutomatedEvent(context, contentDescription, eventName, tracking);
    }
}
