package com.cydalor.viggle.analytics;

import android.content.Context;

import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.perkalytics.Perkalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance for managing Perkalytics tracking
 */
public enum PerkalyticsManager implements AnalyticsManager.OnTrackingEventFiredListener {

    /**
     * Singleton instance
     */
    INSTANCE;

    /**
     * Tag to identity logs from this class
     */
    private static final String LOG_TAG = PerkalyticsManager.class.getSimpleName();

    /**
     * Perkalytics event names
     */
    public static final String PERKALYTICS_EVENT_NAME_INVENTORY = "inventory";
    public static final String PERKALYTICS_EVENT_NAME_FILL = "fill";
    public static final String PERKALYTICS_EVENT_NAME_TRAFFIC = "traffic";

    /**
     * Keys to use while creating Perkalytics tracking attributes
     */
    public static final String PERKALYTICS_TRACKING_KEY_PLACEMENT_ID = "placement_id";

    /**
     * Initializes manager. At this point subscription to tracking events is done.
     * @param analyticsManager AnalyticsManager to register as an event listener.
     */
    void initialize(AnalyticsManager analyticsManager) {
        analyticsManager.registerOnTrackingEventFiredListener(this);
    }

    @Override
    public void onManualEventFired(Context context, AnalyticsManager.ManualTrackingEvent event, Map<String, String> eventParams) {
        switch (event) {
            case EVENT_CUSTOM_REMINDER_SHOWN: {
                // The raw Map cast passes the String map where Perkalytics takes objects, and the
                // same map instance is sent.
                Perkalytics.event("show_custom_reminder_shown",
                        (Map) eventParams);
                break;
            }
            case EVENT_AD_VIEWED:
                // Display units report fill when viewed. Video units report inventory on click,
                // fill on finish or cancel, and no-fill on a start failure or play error.
                if (isDisplayAdUnit(eventParams)) {
                    trackAdFillEvent(eventParams, true);
                }
                break;
            case EVENT_AD_CLICKED:
                //If this is not a display ad unit (i.e. a video ad unit), track inventory here
                if (!isDisplayAdUnit(eventParams)) {
                    trackAdInventoryEvent(eventParams);
                }
                break;
            case EVENT_AD_FINISHED:
            case EVENT_AD_PLAY_CANCELLED:
                //If this is a video ad unit, track fill
                if (!isDisplayAdUnit(eventParams)) {
                    //Always send ad filled
                    trackAdFillEvent(eventParams, true);
                }
                break;
            case EVENT_AD_START_FAILED:
            case EVENT_AD_PLAY_ERROR:
                //If this is a video ad unit, send tracking noFill
                if (!isDisplayAdUnit(eventParams)) {
                    //Always send ad not filled
                    trackAdFillEvent(eventParams, false);
                }
                break;
        }
    }

    @Override
    public void onAutomatedEventFired(Context context, String eventName, Map<String, String> eventParams) {
        switch (eventName) {
            case "Show.Custom.Reminder.Clicked":
                Perkalytics.event("show_custom_reminder_clicked",
                        (Map) eventParams);
                break;
        }
    }

    /**
     * Helper method to create Perkalytics attributes from base event tracking parameters' map
     * @param eventParams base tracking parameters
     * @return Perkalytics attributes
     */
    private Map<String, Object> getAdTrackingEventParameters(Map<String, String> eventParams) {
        Map<String, Object> attributes = new HashMap<>();
        boolean isPrimary = true;
        // Defaults to primary when the key is absent. A present key maps to true only for "true"
        // in any case.
        if (eventParams.containsKey("ad_primary")) {
            isPrimary = Boolean.valueOf(eventParams.get("ad_primary"));
        } else {
            ViggleLog.logError(LOG_TAG, "It is not specified whether ad is a primary ad unit or not");
        }
        attributes.put("is_primary", isPrimary);
        // Falls back to the ad type as the network. With neither key, the network is left out.
        if (eventParams.containsKey("network")) {
            attributes.put("network", eventParams.get("network"));
        } else if (eventParams.containsKey("ad_type")) {
            //Use ad type as network when it's not specified
            attributes.put("network", eventParams.get("ad_type"));
        }
        // These two units report their adUnit field as the placement id. Any other unit name is
        // passed as is, and is null when "ad_unit" is absent. This match ignores case, unlike
        // AdUnit.valueOf in the checks below.
        if (AdUnit.SHOW_PAGE_PROGRESS_BAR.name().equalsIgnoreCase(eventParams.get("ad_unit"))) {
            attributes.put(PERKALYTICS_TRACKING_KEY_PLACEMENT_ID, AdUnit.SHOW_PAGE_PROGRESS_BAR.adUnit);
        } else if (AdUnit.TV_MATCH_PREROLL.name().equalsIgnoreCase(eventParams.get("ad_unit"))) {
            attributes.put(PERKALYTICS_TRACKING_KEY_PLACEMENT_ID, AdUnit.TV_MATCH_PREROLL.adUnit);
        } else {
            attributes.put(PERKALYTICS_TRACKING_KEY_PLACEMENT_ID, eventParams.get("ad_unit"));
        }
        // A "filled" value from the event parameters is copied as a String, and it then wins over
        // the filled argument in trackAdFillEvent.
        if (eventParams.containsKey("filled")) {
            attributes.put("filled", eventParams.get("filled"));
        }
        return attributes;
    }

    /**
     * Checks whether the ad unit given in event parameters is a display ad unit
     * @param eventParams event parameters used while firing event
     * @return whether provided event parameters include a valid "ad unit" that is a display ad unit or not
     */
    private boolean isDisplayAdUnit(Map<String, String> eventParams) {
        boolean isDisplayAd = false;
        if (eventParams.containsKey("ad_unit")) {
            try {
                // Missing or unknown ad units return false, so the negated checks in
                // onManualEventFired treat them as video units.
                isDisplayAd = AdUtil.isDisplayAdUnit(AdUnit.valueOf(eventParams.get("ad_unit")));
            } catch (IllegalArgumentException e) {
                ViggleLog.logErrorWithCause(LOG_TAG, "Event tracking parameter for ad unit is not valid", e);
            }
        } else {
            ViggleLog.logError(LOG_TAG, "Ad unit is not available in ad event tracking parameters");
        }
        return isDisplayAd;
    }

    /**
     * Submits ad fill tracking event with given event parameters
     * @param eventParams parameters to use for tracking
     * @param filled whether it is a fill event or not (fill/no-fill)
     */
    private void trackAdFillEvent(Map<String, String> eventParams, boolean filled) {
        Map<String, Object> trackingParams = getAdTrackingEventParameters(eventParams);
        // Uses the argument only when the parameters did not already carry a "filled" value.
        if (!trackingParams.containsKey("filled")) {
            trackingParams.put("filled", filled);
        }
        // toString followed by parseBoolean handles both the Boolean put above and a String copied
        // from the parameters. "network" is dropped only for waterfall no-fills.
        if (isWaterfallAdUnit(eventParams) && !Boolean.parseBoolean(trackingParams.get("filled").toString())) {
            //If filled is false and it is a waterfall ad unit, no need to specify ad network for Perkalytics
            trackingParams.remove("network");
        }
        Perkalytics.event(PerkalyticsManager.PERKALYTICS_EVENT_NAME_FILL, trackingParams);
    }

    /**
     * Tracks Perkalytics ad inventory event without any fill information.
     * @param eventParams event parameters will be used for tracking
     */
    private void trackAdInventoryEvent(Map<String, String> eventParams) {
        Map<String, Object> trackingParams = getAdTrackingEventParameters(eventParams);
        // Inventory for waterfall units never carries a network.
        if (isWaterfallAdUnit(eventParams)) {
            //For a waterfall ad unit, no need to specify ad network for Perkalytics
            trackingParams.remove("network");
        }
        Perkalytics.event(PerkalyticsManager.PERKALYTICS_EVENT_NAME_INVENTORY, trackingParams);
    }

    /**
     * Checks whether the ad unit given in event parameters is a waterfall ad unit
     * @param eventParams event parameters used while firing event
     * @return whether provided event parameters include a valid "ad unit" that is a waterfall ad unit or not
     */
    private boolean isWaterfallAdUnit(Map<String, String> eventParams) {
        boolean isWaterfallAd = false;
        if (eventParams.containsKey("ad_unit")) {
            try {
                isWaterfallAd = AdUtil.isWaterfallAdUnit(AdUnit.valueOf(eventParams.get("ad_unit")));
            } catch (IllegalArgumentException e) {
                ViggleLog.logErrorWithCause(LOG_TAG, "Event tracking parameter for ad unit is not valid", e);
            }
        } else {
            ViggleLog.logError(LOG_TAG, "Ad unit is not available in ad event tracking parameters");
        }
        return isWaterfallAd;
    }

    @Override
    public void onTrackError(String errorId, String description, Throwable throwable) {
    }

    @Override
    public void onActivityStarted(Context activityContext) {

    }

    @Override
    public void onActivityEnded(Context activityContext) {

    }

    /**
     * Unlike the private overload, this one keeps "network" for waterfall units.
     */
    public void trackAdInventoryEvent(AdUnit adUnit) {
        Map<String, String> adTrackingParameters = AdUtil.getAdTrackingParameters(adUnit, null);
        Map<String, Object> trackingParams = getAdTrackingEventParameters(adTrackingParameters);
        Perkalytics.event(PerkalyticsManager.PERKALYTICS_EVENT_NAME_INVENTORY, trackingParams);
    }
}
