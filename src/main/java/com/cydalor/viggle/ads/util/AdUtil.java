/*
 * Static helpers that sort AdUnit values into categories and build string maps of analytics
 * parameters for ad events. getAdTrackingParameters records the unit name and whether the unit is
 * primary, meaning not a display unit, and adds the ad's network name when an ad is given.
 * getAdFailureTrackingParameters adds a failure reason on top of that map. The unit checks are
 * plain switches over fixed lists, and getTpanAdCategory combines the display and preroll checks.
 */
package com.cydalor.viggle.ads.util;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class AdUtil {

    private static final String LOG_TAG = "AdUtil";

    /**
     * Returns a new mutable HashMap on each call; a null reason is stored as a null value under
     * "ad_failure_reason".
     */
    public static Map<String, String> getAdFailureTrackingParameters(AdUnit aAdUnit, AdModel aAd, String aAdFailureReason) {
        Map<String, String> lTrackingParameters = getAdTrackingParameters(aAdUnit, aAd);

        lTrackingParameters.put("ad_failure_reason", aAdFailureReason);

        return lTrackingParameters;
    }

    public static Map<String, String> getAdTrackingParameters(AdUnit aAdUnit, AdModel aAd) {
        Map<String, String> lTrackingParameters = new HashMap<>();
        lTrackingParameters.put("ad_unit", aAdUnit.name());
        // For example, TV_MATCH_STATIC gives "false" and TV_MATCH_PREROLL gives "true".
        lTrackingParameters.put("ad_primary", Boolean.toString(!isDisplayAdUnit(aAdUnit)));

        if(aAd == null) {
            // without an ad, only the ad unit parameters are tracked
            return lTrackingParameters;
        }

        // The name is null for unsupported types, and HashMap then stores null under "ad_type".
        lTrackingParameters.put("ad_type", getPerkalyticsEventNetworkName(aAd));

        return lTrackingParameters;
    }

    public static TPANAdCategory getTpanAdCategory(AdUnit aAdUnit) {
        // The display check comes first: a display unit gives BANNER, otherwise a preroll unit
        // gives INTERSTITIAL, and any unit in neither list gives REWARDED_VIDEO. For example,
        // REALITY_GAME_PREROLL gives INTERSTITIAL.
        return isDisplayAdUnit(aAdUnit) ? TPANAdCategory.BANNER : isPrerollAdUnit(aAdUnit) ? TPANAdCategory.INTERSTITIAL : TPANAdCategory.REWARDED_VIDEO;
    }

    /**
     * Returns whether ads for this ad unit are served as a waterfall.
     */
    public static boolean isWaterfallAdUnit(AdUnit aAdUnit) {
        switch (aAdUnit) {
            case SHOW_PAGE_PROGRESS_BAR:
            case TV_MATCH_PREROLL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only these two units count as display; getTpanAdCategory maps them to BANNER and tracking
     * marks them as not primary.
     */
    public static boolean isDisplayAdUnit(AdUnit aAdUnit){
        switch(aAdUnit){
            case TV_MATCH_STATIC:
            case REALITY_GAME_INTERSTITIAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * SHOW_PAGE_PROGRESS_BAR and TV_MATCH_PREROLL are also the two waterfall units.
     */
    public static boolean isPrerollAdUnit(AdUnit aAdUnit) {
        switch(aAdUnit){
            case MY_GUY_EOQ_PREROLL:
            case MY_GUY_TIMEOUT_PREROLL:
            case SHOW_PAGE_CUSTOM_LINK_PRE_ROLL:
            case SHOW_PAGE_PROGRESS_BAR:
            case GAME_TILE_PRE_ROLL:
            case LEADERBOARD_HUB_PRE_ROLL:
            case TV_MATCH_PREROLL:
            case VIGGLE_LIVE_PREROLL:
            case REALITY_GAME_PREROLL:
                return true;
            default:
                return false;
        }
    }

    /**
     * TPAN and VAPP ads are resolved by a nested switch on their subtype. An unsupported type or
     * subtype is logged and yields null, which getAdTrackingParameters stores as is.
     */
    private static String getPerkalyticsEventNetworkName(AdModel aAd) {
        String lNetworkName = null;

        switch (aAd.getAdType()) {
            case TPAN:
                switch (aAd.getTPANType()) {
                    case FYBER:
                        lNetworkName = "fyber";
                        break;
                    case FYBER_INT:
                        lNetworkName = "fyber_interstitial";
                        break;
                    case FYBER_BANNER:
                        lNetworkName = "fyber_banner";
                        break;
                    case APPSAHOLIC:
                        lNetworkName = "appsaholic_combre";
                        break;
                    default:
                        ViggleLog.logError(LOG_TAG, "TPAN type not supported");
                        break;
                }
                break;
            case VAPP:
                switch (aAd.getVAPPType()) {
                    case HTML:
                        lNetworkName = "in_house_vapp_html";
                        break;
                    case VIDEO:
                        lNetworkName = "in_house_vapp_video";
                        break;
                    default:
                        ViggleLog.logError(LOG_TAG, "VAPP type not supported");
                        break;
                }
                break;
            case VAST:
                lNetworkName = "in_house_vast";
                break;
            case VIDEO:
                lNetworkName = "in_house_video";
                break;
            case HTML:
                lNetworkName = "in_house_html";
                break;
            case NIELSEN:
                lNetworkName = "nielsen";
                break;
            case CPI:
                lNetworkName = "cpi";
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Ad type not supported");
                break;
        }

        return lNetworkName;
    }
}
