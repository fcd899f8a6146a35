/*
 * Receives the result of a settings request and hands it to SettingsController. On success it
 * stores the settings as JSON in preferences, with the fetch time, if a current activity exists.
 * It then calls onSettingsUpdated in either case. On failure it passes null, so the controller
 * keeps its existing or cached settings.
 */
package com.cydalor.viggle.controller.settings;

import android.app.Activity;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.model.perk.settings.Settings;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.Date;

@AnonymousClassAnnotation
class OnSettingsRequestFinishedListener implements OnRequestFinishedListener<Settings> {
    private static final String LOG_TAG = "OnSettingsRequestFinishedListener";

    /**
     * Default constructor.
     */
    OnSettingsRequestFinishedListener() {
    }

    @Override
    public void onSuccess(Settings settings, String message) {
        // Taken once so that the stored timestamp and the one passed to the controller are the
        // same.
        final long currentTime = (new Date()).getTime();
        final Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (null != activity) {
            try {
                // Saving needs an activity as the context; without one, the settings still reach
                // the controller but are not cached.
                PreferencesController.StringPreferences.SETTINGS_JSON.setValue(activity, new Gson().toJson(settings));
                PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED.setValue(activity, currentTime);
            } catch (final JsonSyntaxException e) {
                ViggleLog.logErrorWithCause(LOG_TAG, "Error while saving settings in preferences", e);
            }
        } else {
            ViggleLog.logError(LOG_TAG, "Context is not available for savings last settings");
        }
        SettingsController.INSTANCE.onSettingsUpdated(settings, currentTime);
    }

    @Override
    public void onFailure(final ErrorType errorType, final PerkResponse<Settings> errorResponse) {
        // The failure time becomes the last fetch time, so an unforced updateSettings skips
        // refetching for 24 hours.
        SettingsController.INSTANCE.onSettingsUpdated(null, (new Date()).getTime());
    }
}
