/*
 * Builds tracking parameters for action button taps on bonus items. It takes the base parameters
 * and adds an "action" entry holding the name of the button's action type, read from the tag map
 * that the base class stores in mTagData.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.view.View;

import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

class ActionButtonEventParametersCallback extends BonusItemEventParametersCallback {

    private static final String LOG_TAG = "ActionButtonEventParametersCallback";

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Map<String, String> eventParameters = super.getAdditionalEventParameters(view);
        // The base call fills mTagData, so it has to run before the action type is read.
        if (eventParameters == null || mTagData == null) {
            ViggleLog.logError(LOG_TAG, "Data is not associated with view that's why cannot track event for action button");
            return null;
        }
        final ShowActionType showActionType = (ShowActionType) mTagData.get("action_type");
        eventParameters.put("action", showActionType.name());
        return eventParameters;
    }
}
