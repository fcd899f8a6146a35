/*
 * Shows a two-button modal asking whether to enable the beacon location service.
 * InMarketController.requestPermissionAndStartInmarket builds it when
 * SHOULD_REQUEST_INMARKET_PERMISSION is still set. The dialog registers itself as both the click
 * listener and the event-parameter callback. Either button clears that flag so the prompt is not
 * repeated. The left button stores the service as disabled; the right one stores it as enabled and
 * then calls startService with showPermissionRequest true to ask for location access.
 */
package com.cydalor.viggle.controller.inmarket;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.modals.view.GenericActionModalView.OnButtonClickListener;
import com.cydalor.viggle.modals.view.GenericActionModalView.OnButtonEventParameterCallback;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;

import java.util.Map;

/**
 * This class will be used for providing option to the user to enable or disable InMarket service.
 */
class InMarketServiceLocationPermissionDialog extends GenericActionModalView implements OnButtonClickListener, OnButtonEventParameterCallback {

    private static final String LOG_TAG = InMarketController.class.getSimpleName() + "_" + InMarketServiceLocationPermissionDialog.class.getSimpleName();

    /**
     * The left/top button carries the disable text and the right/bottom button the enable text;
     * the two trailing nulls are passed unchanged to the base modal.
     */
    InMarketServiceLocationPermissionDialog(Activity activity) {
        super(activity.getString(R.string.inmarket_permission_title), activity.getString(R.string.inmarket_permission_description), activity
                .getString(R.string.inmarket_permission_disable), activity.getString(R.string.inmarket_permission_enable), null, null);
        setOnButtonClickListener(this);
        setOnButtonEventParameterCallback(this);
    }

    @Override
    public String getDialogName() {
        // Fixed name that identifies this dialog to the base modal view.
        return "permission_inmarket";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View leftOrTopButton) {
        // No extra event parameters are added for either button.
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View rightOrBottomButton) {
        return null;
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton leftOrTopButton) {
        Context context = leftOrTopButton.getContext();
        if (context == null) {
            PerkLogger.logError(LOG_TAG, "Context is not available when user tried to disable InMarket location services.");
            return;
        }
        PreferencesController.UserBooleanPreferences.SHOULD_REQUEST_INMARKET_PERMISSION.setValue(context, false);
        PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.setValue(context, false);
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton rightOrBottomButton) {
        Context context = rightOrBottomButton.getContext();
        if (context == null) {
            PerkLogger.logError(LOG_TAG, "Context is not available when user tried to enable InMarket location services.");
            return;
        }
        PreferencesController.UserBooleanPreferences.SHOULD_REQUEST_INMARKET_PERMISSION.setValue(context, false);
        PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.setValue(context, true);
        // Preferences are saved before this check, so a non-Activity context still leaves the
        // service marked enabled. onActivityStarted or requestPermissionAndStartInmarket can then
        // start it later.
        if (!(context instanceof Activity)) {
            PerkLogger.logError(LOG_TAG, "Context is not an instance of the activity when user tries to enable inmarket location services. That's why we cannot enable inmarket location services");
            return;
        }
        PerkLogger.d(LOG_TAG, "Starting InMarket service after user permission.");
        InMarketController.INSTANCE.startService((Activity) context, true);
    }
}
