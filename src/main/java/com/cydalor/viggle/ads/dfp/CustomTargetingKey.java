package com.cydalor.viggle.ads.dfp;

/**
 * Keys of the custom targeting key-values sent with a DFP ad request. The name is the key DFP
 * receives.
 */
public enum CustomTargetingKey {
    SHOW_TMS_ID("tms_id"),
    SHOW_CONNECTOR_ID("connector_id"),
    SHOW_GENRE("genre"),
    SHOW_NETWORK("network"),
    GAME_TYPE("game_type"),
    LEADERBOARD_ID("leaderboard_id"),
    IS_CHECKED_IN_TV_SHOW("checked_in"),
    VAPP_ID("vapp_id"),
    /**
     * One exclusion key per TPAN type. TPANAdController sets each to YES when that network has no
     * ad, so DFP does not serve a TPAN ad that cannot be played.
     */
    EXCLUDE_APPSAHOLIC_ADS("exclude_appsaholic"),
    EXCLUDE_FYBER_REWARDED_VIDEO_ADS("exclude_fyber_rv"),
    EXCLUDE_FYBER_INTERSTITIAL_ADS("exclude_fyber_int"),
    EXCLUDE_FYBER_BANNER_ADS("exclude_fyber_banner");

    public final String name;

    CustomTargetingKey(String keyName) {
        name = keyName;
    }
}
