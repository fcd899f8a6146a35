package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.controller.PreferencesController;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for opening the TV promotion uri when command to
 * execute this action is received.
 */
class OpenViggleTVAction extends OpenExternalUriAction {
    /**
     * Default constructor of this class.
     */
    OpenViggleTVAction() {
        super("https://streaming.example/home?utm_source=App&utm_medium=Promo&utm_term=Promo%20in%20App&utm_content=Promo%20in%20App&utm_campaign=Promo%3A%20Android");
    }

    @Override
    public void execute(HomeActivity activity) {
        // Recorded after the parent action runs, so if opening the URI throws, the flag stays
        // unset.
        super.execute(activity);
        PreferencesController.UserBooleanPreferences.HAS_USER_OPENED_VIGGLE_TV.setValue(activity, true);
    }
}
