/*
 * A FragmentTabHost that sends an analytics event with the current tab's tag whenever
 * setCurrentTab is called with an index different from the one showing before. It also logs errors
 * for tabs added without a tag and for a host without a content description.
 */
package com.cydalor.viggle.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class ViggleTabHost extends FragmentTabHost {
    /**
     * %s becomes the content description, or the text null when it is empty.
     */
    private static final String TRACKING_EVENT_NAME = "TAB_HOST_SELECT_TAB_FOR_ACTION_%s";

    public ViggleTabHost(Context context) {
        super(context);
        init();
    }

    public ViggleTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec) {
        super.addTab(tabSpec);

        // The check runs after the tab is added, so a tab with no tag is still added and only
        // logged.
        if (TextUtils.isEmpty(tabSpec.getTag())) {
            ViggleLog.logError("ViggleTabHost", "Added tab has not set the tag. "
                    + "So, it will not be usable in accessibility mode.");
        }
    }

    @Override
    public void setCurrentTab(int index) {
        // Read before the change so the comparison below sees the old index.
        int lastTabIndex = getCurrentTab();

        super.setCurrentTab(index);

        // Selecting the tab already shown sends nothing. From tab 0, setCurrentTab(0) is silent,
        // while setCurrentTab(2) sends the tag of tab 2.
        if(index != lastTabIndex){
            trackTabChange(getCurrentTabTag());
        }
    }

    private void init() {
        if (TextUtils.isEmpty(getContentDescription())) {
            ViggleLog.logError("ViggleTabHost", "TabHost has not set the content description. "
                    + "So, it will not be usable in accessibility mode.");
        }
    }

    private void trackTabChange(String tag) {
        Context context = getContext();
        String contentDescription = !TextUtils.isEmpty(getContentDescription())
                ? getContentDescription().toString() : null;

        Map<String, String> tracking = new HashMap<>();
        // The tag is the only parameter sent with this event.
        tracking.put("tab_tag", tag);

        String eventName = String.format(TRACKING_EVENT_NAME, contentDescription);
        TrackingUtils.trackAutomatedEvent(context, contentDescription, eventName, tracking);
    }
}
