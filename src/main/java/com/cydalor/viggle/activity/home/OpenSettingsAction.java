/*
 * Returns a plain intent that opens the settings screen.
 */
package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.settings.SettingsActivity;

/**
 * Defines behavior for opening application settings
 */
class OpenSettingsAction extends OpenActivityAction {

    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        return new Intent(fromActivity, SettingsActivity.class);
    }
}
