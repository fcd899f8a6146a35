/*
 * Starts the InMarket service with the current activity once a device location is delivered. When
 * the location or the current activity is missing, it only logs and starts nothing.
 */
package com.cydalor.viggle.controller.inmarket;

import android.app.Activity;
import android.location.Location;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.geoloaction.GeoLocationUtil;
import com.jalsafen.util.PerkLogger;

/**
 * This class listens for the callback once the location is available.
 * This callback now starts the inmarket service.
 *
 */
@AnonymousClassAnnotation
class GeoLocationAvailableListener implements GeoLocationUtil.OnLocationAvailableListener {

    private static final String LOG_TAG = InMarketController.class.getSimpleName() + "_" + GeoLocationAvailableListener.class.getSimpleName();

    @Override
    public void onLocationAvailable(final Location currentLocation) {
        // A null location means the service is not started for this callback, and the only effect
        // is the error log.
        if (currentLocation == null) {
            PerkLogger.logError(LOG_TAG, "Current location for the device is not available that's why not starting InMarket service.");
        } else {
            // The service needs the activity currently in front. If there is none, the start is
            // given up and only logged.
            final Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
            if (activity == null) {
                PerkLogger.e(LOG_TAG, "We don't have valid instance of current activity that's why cannot start inmarket service.");
            } else {
                PerkLogger.d(LOG_TAG, "Starting InMarket servive when user location is available.");
                // The location value itself is not passed on, as its arrival is only the trigger
                // for starting the service.
                InMarketController.INSTANCE.startService(activity);
            }
        }
    }
}
