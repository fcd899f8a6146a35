/*
 * Opens a rewards web page in the content frame. Which page opens depends on the action constant
 * that owns this instance.
 */
package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.webpage.PerkWebPageController;
import com.jalsafen.util.PerkLogger;

/**
 * Defines behavior for opening rewards screen
 */
class OpenRewardsAction extends ExecutableAction {
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" +
            OpenRewardsAction.class.getSimpleName();

    @Override
    public void execute(HomeActivity fromActivity) {
        // The action is set by the enum constructor. A null here would mean the instance was
        // created outside the enum.
        if (getAction() == null) {
            PerkLogger.logError(LOG_TAG, "Home activity action is not valid, that's why cannot open rewards screen.");
            return;
        }

        PerkWebPageController.INSTANCE.openPerkWebPage(fromActivity, getAction(), R.id.content_frame);
    }
}
