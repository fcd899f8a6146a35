/*
 * A ViewPager that records an analytics event every time a page is selected. At construction it
 * registers a private listener through the superclass, and that listener passes scroll, selection
 * and scroll-state callbacks on to an optional CustomOnPageChangeListener. On selection, the
 * custom listener is called first and then the page is tracked. The public setOnPageChangeListener
 * only logs an error, so outside code cannot replace the internal listener.
 */
package com.cydalor.viggle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class ViggleViewPager extends ViewPager {

    private static final String TAG = "ViggleViewPager";

    /**
     * The %s is filled with the content description, or with "null" when it is empty; for example,
     * "Onboarding" gives PAGE_SELECTED_FOR_VIEW_PAGER_Onboarding.
     */
    private static final String TRACKING_EVENT_NAME = "PAGE_SELECTED_FOR_VIEW_PAGER_%s";

    /**
     * Optional; every forward and the parameter lookup check it for null, so paging and tracking
     * still work when it was never set.
     */
    private CustomOnPageChangeListener mCustomOnPageChangeListener = null;

    public interface CustomOnPageChangeListener {

        /**
         * Listener for tracking the swipes on the view pager.
         * @param index the selected page index.
         * @return additional parameters to be tracked with this event. Can return null also.
         */
        Map<String, String> onPageSelectionTracked(int index);

        /**
         * Called when a new page is selected.
         * @param index the selected page index.
         */
        void onPageSelected(int index);

        void onPageScrolled(int index, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }


    public void setCustomOnPageChangeListener(CustomOnPageChangeListener customOnPageChangeListener) {
        mCustomOnPageChangeListener = customOnPageChangeListener;
    }

    /**
     * Drops the given listener and only logs, so a caller who sets one gets no callbacks from it.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        ViggleLog.logError(TAG, "Usage of OnPageChangeListener is disallowed from ViggleViewPager. Rather use CustomOnPageChangeListener and set it using the function setCustomOnPageChangeListener(CustomOnPageChangeListener)");
    }

    public ViggleViewPager(Context context) {
        super(context);
        init();
    }

    public ViggleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if(TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError(TAG, "ViewPager has no content description. So, it will not be usable in accessibility mode.");
        }
        // Calls super directly to get past the overridden setter, which would otherwise throw the
        // internal listener away.
        super.setOnPageChangeListener(new ViggleOnPageChangeListener());
    }

    private class ViggleOnPageChangeListener implements OnPageChangeListener {

        private boolean mShouldTrackPageSelected = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(mCustomOnPageChangeListener != null) {
                mCustomOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Callback order: the custom listener hears about the selection before the tracking
            // event is built.
            if(mCustomOnPageChangeListener != null) {
                mCustomOnPageChangeListener.onPageSelected(position);
            }
            if(mShouldTrackPageSelected) {
                trackPageSelection(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(mCustomOnPageChangeListener != null) {
                mCustomOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void trackPageSelection(int position) {
        Context context = getContext();
        Map<String, String> additionalEventParameters = null;
        if(mCustomOnPageChangeListener != null) {
            // A null result is replaced below; a non-null map is the one the listener returned,
            // and "list_position" is then written into it.
            additionalEventParameters = mCustomOnPageChangeListener.onPageSelectionTracked(position);
        }

        if(additionalEventParameters == null) {
            additionalEventParameters = new HashMap<>();
        }
        // Written after the listener's map is taken, so it overwrites any "list_position" the
        // listener supplied; for example, page 2 gives "2".
        additionalEventParameters.put("list_position", Integer.toString(position));

        String name = TextUtils.isEmpty(getContentDescription())? null : getContentDescription().toString();
        String eventName = String.format(TRACKING_EVENT_NAME, name);

        // The parameter map goes through the dialog-name step before the event is sent.
        TrackingUtils.ensureDialogNameAvailable(ViggleViewPager.this, additionalEventParameters);
        TrackingUtils.trackAutomatedEvent(context, name, eventName, additionalEventParameters);
    }

}
