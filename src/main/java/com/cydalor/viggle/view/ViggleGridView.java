/*
 * Grid view that sends an analytics event for each item click an item click listener handled,
 * carrying the item's position. Parameters come from the OnItemClickTrackedListener when one is
 * set, which may also cancel the event, or from a new empty map otherwise; list_position is then
 * added and the event is named after the grid's content description. Construction logs an error
 * when the grid has no content description.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * GridView that reports handled item clicks as tracking events that include the item position.
 */
public class ViggleGridView extends GridView {
    /**
     * Supplies the tracking parameters of a clicked item. Returning null cancels the tracking
     * event for that click.
     */
    public interface OnItemClickTrackedListener {
        /**
         * The returned map is written to afterwards, since list_position is put into it, so it
         * must be a mutable map.
         */
        Map<String, String> onItemClickTracked(View view, int position, long id);
    }

    private static final String TAG = "ViggleGridView";

    private static final String TRACKING_EVENT_NAME = "ITEM_CLICK_FOR_GRID_VIEW_%s";

    private OnItemClickTrackedListener mOnItemClickTrackedListener = null;

    public ViggleGridView(Context context) {
        // Goes through the two-argument constructor so init runs on this path too.
        this(context, null);
    }

    public ViggleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ViggleGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnItemClickTrackedListener(OnItemClickTrackedListener listener) {
        mOnItemClickTrackedListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // super.performItemClick returns true only when an OnItemClickListener was called.
        boolean result = super.performItemClick(view, position, id);
        // Clicks no listener handled are not tracked.
        if (result) {
            trackClick(view, position, id);
        }
        return result;
    }

    /**
     * Reads the description after the superclass constructor has applied the XML attributes, so
     * one set in the layout is already present.
     */
    private void init() {
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "GridView has no content description. So, it "
                    + "will not be usable in accessibility mode.");
        }
    }

    private void trackClick(View view, int position, long id) {
        Map<String, String> tracking;
        if (mOnItemClickTrackedListener != null) {
            tracking = mOnItemClickTrackedListener.onItemClickTracked(view, position, id);
            // The listener cancels the event by returning null.
            if (tracking == null) {
                return;
            }
        } else {
            // A new map per click, so no parameters carry over from one event to the next.
            tracking = new HashMap<>();
        }

        String contentDescription = TextUtils.isEmpty(getContentDescription())
                ? null : getContentDescription().toString();

        // Replaces any list_position the listener gave. Example: a click on the third item stores
        // "2", as positions start at 0.
        tracking.put("list_position", Integer.toString(position));

        // With no description the name becomes ITEM_CLICK_FOR_GRID_VIEW_null.
        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);
        TrackingUtils.ensureDialogNameAvailable(this, tracking);
        TrackingUtils.trackAutomatedEvent(getContext(), contentDescription, eventName, tracking);
    }
}
