package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.data.UserLocation;

/**
 * Keeps the user's latest position for the parts of the service that report where something
 * happened, such as beacon detections.
 */
public final class LocationManagerCallbacks {

    private static volatile UserLocation sLastUserLocation;

    private LocationManagerCallbacks() {
    }

    public static void userLocationUpdated(UserLocation userLocation) {
        if (userLocation != null) {
            sLastUserLocation = userLocation;
        }
    }

    /**
     * Null until the first location update.
     */
    public static UserLocation getLastUserLocation() {
        return sLastUserLocation;
    }
}
