/*
 * Passed by InMarketController.startService to PermissionUtils.requestPermission when location
 * access is missing. On a LOCATION grant it fetches the current location with a new
 * GeoLocationAvailableListener, the same step startService takes directly when permission is
 * already held.
 */
package com.cydalor.viggle.controller.inmarket;

import android.app.Activity;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.util.PermissionUtils.OnPermissionGrantedCallback;
import com.cydalor.viggle.util.PermissionUtils.PermissionType;
import com.cydalor.viggle.util.geoloaction.GeoLocationUtil;
import com.jalsafen.util.PerkLogger;

@AnonymousClassAnnotation
class LocationPermissionGrantedCallback implements OnPermissionGrantedCallback {

    private static final String LOG_TAG = InMarketController.class.getSimpleName() + "_" + LocationPermissionGrantedCallback.class.getSimpleName();

    @Override
    public void onPermissionGranted(Activity activity, PermissionType permissionType) {
        // Any other permission type is logged and ignored, since only a location grant leads on to
        // the service.
        if (permissionType != PermissionType.LOCATION) {
            PerkLogger.logError(LOG_TAG, "Received the response for invalid permission type: " + permissionType);
            return;
        }
        PerkLogger.d(LOG_TAG, "Fetching user's current location after location permission is granted.");
        GeoLocationUtil.INSTANCE.getCurrentLocation(activity, new GeoLocationAvailableListener());
    }

    @Override
    public void onPermissionDenied(Activity activity, PermissionType permissionType) {
        // Denial only logs, and the service stays unstarted.
        PerkLogger.d(LOG_TAG, "Accessing location permission is not granted that's why cannot start InMarket service.");
    }
}
