/*
 * Home-screen step that passes the home activity to the InMarket controller, which requests the
 * needed permission and starts the InMarket service.
 */
package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.controller.inmarket.InMarketController;
import com.jalsafen.util.PerkLogger;

class StartInMarketServiceAction extends ExecutableAction {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + StartInMarketServiceAction.class.getSimpleName();

    @Override
    public void execute(HomeActivity activity) {

        PerkLogger.d(LOG_TAG, "Starting InMarket service.");

        InMarketController.INSTANCE.requestPermissionAndStartInmarket(activity);
    }
}
