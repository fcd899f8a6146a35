/*
 * Forwards selected analytics events to Facebook App Events. Creating an instance activates app
 * event logging with the app id from resources and registers it with AnalyticsManager, whose
 * callbacks then drive it. FacebookController.initialize creates it right after SDK
 * initialization. Two events are mapped: the TV check-in confirmation becomes a viewed-content
 * event with content type TV, and completed registration becomes a completed-registration event.
 * Other events log nothing.
 */
package com.cydalor.viggle.controller.social.facebook;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.AnalyticsManager;

import java.util.Map;

class ViggleAppEventsLogger implements AnalyticsManager.OnTrackingEventFiredListener {

    private final AppEventsLogger mAppEventsLogger;

    ViggleAppEventsLogger(Application application) {

        AppEventsLogger.activateApp(application, application.getString(R.string.facebook_app_id));
        mAppEventsLogger = AppEventsLogger.newLogger(application);

        AnalyticsManager.getInstance(application).registerOnTrackingEventFiredListener(this);
    }

    @Override
    public void onTrackError(String errorId, String description, Throwable error) {
        //NOP: currently, we do not listen to errors
    }

    @Override
    public void onAutomatedEventFired(Context context, String eventTrackingId, Map<String, String> map) {
        String contentType = null;
        // A switch on a null eventTrackingId throws NullPointerException.
        switch (eventTrackingId) {
            case "CheckIn.TV.ConfirmMatch":
                contentType = "TV";
                break;
        }

        // Only a mapped tracking id sets a content type, so any other id logs nothing.
        if (!TextUtils.isEmpty(contentType)) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);

            mAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
        }

    }

    @Override
    public void onManualEventFired(Context context, AnalyticsManager.ManualTrackingEvent manualTrackingEvent, Map<String, String> map) {

        // A null manualTrackingEvent would throw NullPointerException here. Enum constants other
        // than registration completed fall through without logging.
        switch (manualTrackingEvent) {
            case EVENT_REGISTRATION_COMPLETED:
                mAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                break;
        }

    }

    @Override
    public void onActivityStarted(Context context) {
        //NOP
    }

    @Override
    public void onActivityEnded(Context context) {
        //NOP
    }
}
