package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.activity.AboutPerkPointsActivity;

/**
 * Defines behavior for opening about points screen - {@link AboutPerkPointsActivity}
 */
class OpenAboutPointsAction extends OpenActivityAction {
    /**
     * Returns a fresh intent with no extras on every call.
     */
    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        return new Intent(fromActivity, AboutPerkPointsActivity.class);
    }
}
