package com.cydalor.viggle.controller.inmarket;

import android.app.Activity;
import android.text.TextUtils;

import com.cydalor.viggle.controller.GcmController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.jalsafen.util.PerkLogger;

/**
 * This class will listen to the callback when GCM token is changed.
 * Unless an authenticated user has disabled the inmarket service, it will notify the in market library about a new GCM token using {@link M2MBeaconMonitor#setPushToken(android.content.Context, String)} API.
 *
 */
class GcmTokenChangeListener implements GcmController.OnGcmTokenChangeListener {

    private static final String LOG_TAG = InMarketController.class.getSimpleName() + "_" + GcmTokenChangeListener.class.getSimpleName();

    @Override
    public void onGcmTokenChanged(final String newGcmToken) {
        // Empty tokens are never forwarded to the InMarket library.
        if (TextUtils.isEmpty(newGcmToken)) {
            return;
        }

        // An activity is needed as the context. Without one the token is dropped, and nothing
        // shown here retries it.
        final Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // The opt-out is honoured only for a valid session with valid user details. In every other
        // case the token is still pushed.
        if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(activity) && PerkUserController.INSTANCE.areUserDetailsValid(activity) && !PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(activity)) {
            PerkLogger.d(LOG_TAG, "User has not enabled inmarket location services, that's why we do not update GCM token in Inmarket service.");
            return;
        }

        // Any exception from the InMarket library is logged and swallowed, so it never reaches the
        // GCM callback caller.
        try {
            M2MBeaconMonitor.setPushToken(activity, newGcmToken);
        } catch (final Exception e) {
            PerkLogger.e(LOG_TAG, "Error while setting push token.", e);
        }
    }
}
