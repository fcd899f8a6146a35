/*
 * Gives straight-line distances in meters between a user position and another user or store
 * position, using Android's Location.distanceBetween, and converts meters per second to miles per
 * hour.
 */
package com.nortafen.m2m.internal.util;

import android.location.Location;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

/**
 * Distances between positions, in meters, and speed conversion.
 */
public final class LocationUtil {

    /**
     * Seconds per hour over meters per mile; for example 10 m/s times about 2.2369 gives about
     * 22.37 mph.
     */
    private static final double METERS_PER_SECOND_TO_MILES_PER_HOUR = 3600.0 / 1609.344;

    private LocationUtil() {
    }

    public static double distance(UserLocation from, UserLocation to) {
        return distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static double distanceToUserLocation(UserLocation userLocation, StoreLocation storeLocation) {
        return distance(userLocation.getLatitude(), userLocation.getLongitude(),
                storeLocation.getLatitude(), storeLocation.getLongitude());
    }

    public static double metersPerSecondToMilesPerHour(double metersPerSecond) {
        return metersPerSecond * METERS_PER_SECOND_TO_MILES_PER_HOUR;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes the distance in meters into the first element as a float, which
        // is widened to double on return.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
