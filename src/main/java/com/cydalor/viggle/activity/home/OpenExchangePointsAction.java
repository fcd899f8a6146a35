package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.activity.PerkExchangeActivity;

/**
 * Defines behavior for exchanging perk points (available trough the {@link PerkExchangeActivity}
 */
class OpenExchangePointsAction extends OpenActivityAction {

    /**
     * Returns a fresh intent with no extras on every call.
     */
    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        return new Intent(fromActivity, PerkExchangeActivity.class);
    }
}
