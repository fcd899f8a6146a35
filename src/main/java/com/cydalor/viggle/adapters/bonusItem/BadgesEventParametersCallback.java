/*
 * Builds tracking parameters for badge views in the bonus items list by taking the base parameters
 * and adding a fixed "action" value.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.view.View;

import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

class BadgesEventParametersCallback extends BonusItemEventParametersCallback {

    private static final String LOG_TAG = "BadgesEventParametersCallback";

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Map<String, String> eventParameters = super.getAdditionalEventParameters(view);
        // The base call sets both values together, so these checks fail only when the view carried
        // no tag map.
        if (eventParameters == null || mTagData == null) {
            ViggleLog.logError(LOG_TAG, "Data is not associated with view that's why cannot ");
            return null;
        }

        // Tag the event with the badge specific action.
        eventParameters.put("action", "action_badge");
        return eventParameters;
    }
}
