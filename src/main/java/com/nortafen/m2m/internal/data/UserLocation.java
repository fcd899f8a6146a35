/*
 * Keeps a fixed copy of one position fix, made from a platform Location or from another
 * UserLocation, in a serializable form.
 */
package com.nortafen.m2m.internal.data;

import android.location.Location;

import java.io.Serializable;

/**
 * A position of the user: latitude and longitude in degrees, accuracy in meters and the time of
 * the fix in milliseconds since the epoch.
 */
public class UserLocation implements Serializable {

    /**
     * Serialized instances keep matching the class only while this value stays fixed.
     */
    private static final long serialVersionUID = 3471925538601412751L;

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    /**
     * Boxed, but both constructors set it from a non-null value.
     */
    private final Long timestamp;

    public UserLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.timestamp = location.getTime();
    }

    public UserLocation(UserLocation other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.accuracy = other.accuracy;
        this.timestamp = other.timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // One-line form for log messages.
        return "UserLocation{" + latitude + "," + longitude + " acc=" + accuracy + " t=" + timestamp + "}";
    }
}
