/*
 * Lists the web pages the controller can open, each with its url path and a flag the controller
 * passes on as useAltClient, which selects the partner JavaScript bridge.
 */
package com.jalsafen.webview;

public enum PerkPageType {
    FORGOT_PASSWORD("/authentication/forgot-password", false),
    PLASTIK_TERMS("/plastik/terms", false),
    PRIVACY("/privacy", false),
    PROFILE("/profile", false),
    REDEMPTION_GIFT_CARDS("/redemption/rewards/points/0", true),
    REDEMPTION_POINTS("/redemption/main/points", true),
    /**
     * The {reward_uuid} segment is replaced from the path map; with no map it stays in the url as
     * is.
     */
    REDEMPTION_REWARD_DETAILS("/redemption/rewardsdetail/points/{reward_uuid}", true),
    REDEMPTION_TOKENS("/redemption/main/tokens", true),
    REDEMPTION_SWEEPSTAKES("/redemption/sweeps/points", true);

    final String path;
    final boolean isRewardsPage;

    PerkPageType(String path, boolean isRewardsPage) {
        this.path = path;
        this.isRewardsPage = isRewardsPage;
    }

}
