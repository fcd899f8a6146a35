/*
 * Extends the base bonus-item event parameters with a referrer entry, fixed to the BONUS_SHOWS
 * referrer name, for events tracked on the custom reminder button.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.view.View;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

class CustomReminderButtonEventParametersCallback extends BonusItemEventParametersCallback {

    private static final String LOG_TAG = CustomReminderButtonEventParametersCallback.class.getSimpleName();


    @Override
    public Map<String, String> getAdditionalEventParameters(View v) {
        Map<String, String> eventParameters = super.getAdditionalEventParameters(v);

        // Returns null rather than a partial map when the base gives no parameters or no bonus
        // item is bound.
        if (eventParameters == null || mBonusItem == null) {
            ViggleLog.logError(LOG_TAG, "Bonus item is not available for the tracked view");
            return null;
        }

        eventParameters.put("referrer", AnalyticsManager.Referrer.BONUS_SHOWS.name());
        return eventParameters;
    }
}
