/*
 * Adds a screen_type entry, the bonus item's type name such as SHOW or AD, to the event parameters
 * the base callback builds for a tracked card.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.view.View;

import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

class CardViewEventParametersCallback extends BonusItemEventParametersCallback {

    private static final String LOG_TAG = CardViewEventParametersCallback.class.getSimpleName();


    @Override
    public Map<String, String> getAdditionalEventParameters(View v) {
        Map<String, String> parameters = super.getAdditionalEventParameters(v);

        // If the base gives no parameters or no bonus item is bound, no parameters are returned at
        // all, not even a partial map.
        if (parameters == null || mBonusItem == null) {
            ViggleLog.logError(LOG_TAG, "Bonus item is not available for the tracked view");
            return null;
        }

        parameters.put("screen_type", mBonusItem.getItemType().name());
        return parameters;
    }
}
