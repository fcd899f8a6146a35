/*
 * Describes each offer wall partner card: its logo, description text, points text and value,
 * button label, and the handler that performs its action.
 */
package com.cydalor.viggle.ads.offerWall;

import com.cydalor.viggle.R;

public enum OfferWallPartner {
    /**
     * Each constant creates its handler once, so one handler object serves every use of that
     * partner, and any references it stores last between calls.
     */
    PEANUT_LABS(R.drawable.logo_peanut_labs, R.string.offer_wall_category_peanut_labs,
            R.string.offer_wall_category_points_value, 400L,
            R.string.offer_wall_peanut_labs_button_text, new PeanutLabsActionHandler()),

    FYBER(R.drawable.logo_fyber, R.string.offer_wall_category_fyber,
            R.string.offer_wall_category_points_value, 350L,
            R.string.offer_wall_earn_button_text, new FyberActionHandler()),

    SUPER_REWARDS(R.drawable.logo_super_rewards, R.string.offer_wall_category_super_rewards,
            R.string.offer_wall_category_points_value, 600L,
            R.string.offer_wall_earn_button_text, new SuperRewardsActionHandler()),

    TRIAL_PAY(R.drawable.logo_trial_pay, R.string.offer_wall_category_trial_pay,
            R.string.offer_wall_category_points_value, 500L,
            R.string.offer_wall_earn_button_text, new TrialPayActionHandler()),

    /**
     * Unlike the other partners, this one has its own points text and a value of 2 instead of the
     * shared points text.
     */
    WATCH_VIDEO(R.drawable.ic_offer_wall_watch_video, R.string.offer_wall_category_watch_video,
            R.string.offer_wall_category_2_points_value, 2L,
            R.string.offer_wall_watch_button_text, new WatchVideoActionHandler()),;

    public final int logoRes;
    public final int descriptionRes;
    public final int pointsDescriptionRes;
    /**
     * Kept as a plain number next to pointsDescriptionRes, which is a string resource ID; the
     * values here range from 2 to 600.
     */
    public final long pointsValue;
    public final int buttonTextRes;
    public final OfferWallActionHandler actionHandler;

    private OfferWallPartner(final int logoRes, final int descriptionRes,
                             final int pointsDescriptionRes, final long pointsValue,
                             final int buttonTextRes, final OfferWallActionHandler actionHandler) {
        this.logoRes = logoRes;
        this.descriptionRes = descriptionRes;
        this.pointsDescriptionRes = pointsDescriptionRes;
        this.pointsValue = pointsValue;
        this.buttonTextRes = buttonTextRes;
        this.actionHandler = actionHandler;
    }
}
