/*
 * Opens the detail page for one reward inside the content frame. The reward id must be set before
 * each run.
 */
package com.cydalor.viggle.activity.home;

import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.webpage.PerkWebPageController;
import com.jalsafen.util.PerkLogger;

/**
 * Defines behavior for opening page with details for specific reward
 */
class OpenRewardDetailsAction extends OpenRewardsAction {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" +
            OpenRewardDetailsAction.class.getSimpleName();
    /**
     * The id stays stored after a run, so a later run without a new id reuses the old one.
     */
    private String mRewardUUID = null;

    @Override
    public void execute(HomeActivity fromActivity) {
        // An empty or null id is logged and nothing opens. The handler already rejects empty ids
        // before calling this.
        if (TextUtils.isEmpty(mRewardUUID)) {
            PerkLogger.logError(LOG_TAG, "Reward UUID is not valid, that;s why cannot open reward details page");
            return;
        }

        PerkWebPageController.INSTANCE.openRewardDetails(fromActivity, mRewardUUID, R.id.content_frame);
    }

    void setRewardUUID(String rewardUUID) {
        this.mRewardUUID = rewardUUID;
    }
}
