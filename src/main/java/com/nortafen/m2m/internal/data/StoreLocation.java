package com.nortafen.m2m.internal.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A store near the user, as the locations request returns it; its radius in meters is the size
 * of the geofence around it.
 */
public class StoreLocation implements Serializable {

    private static final long serialVersionUID = -2287004470516372410L;

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;

    private StoreLocation(String id, double latitude, double longitude, float radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /**
     * Null when the entry lacks an id or coordinates.
     */
    public static StoreLocation fromJson(JSONObject json, float defaultRadius) {
        if (json == null || !json.has("id") || !json.has("latitude") || !json.has("longitude")) {
            return null;
        }
        return new StoreLocation(json.optString("id"), json.optDouble("latitude"),
                json.optDouble("longitude"), (float) json.optDouble("radius", defaultRadius));
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
