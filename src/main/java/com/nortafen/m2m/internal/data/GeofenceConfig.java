package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Tuning of the location tracking, as the server sent it with the last publisher init, or the
 * defaults below. The fields are read directly; refresh re-reads them from the preferences.
 */
public class GeofenceConfig {

    private static final String PREFS_NAME = "inmarket_m2m_geofence_config";

    /** Seconds between location updates. */
    public int sleepSeconds;
    /** Location updates without a fetch after which the geofences are removed; 0 or less turns it off. */
    public int noMovementTolerance;
    /** Meters the user must move from the last fetch before the stores are fetched again. */
    public int refreshDistanceMeters;
    /** Seconds after which the stores are fetched again even without movement. */
    public int refreshIntervalSeconds;
    /** Radius in meters of a store's geofence when the server gives none. */
    public int geofenceRadiusMeters;
    /** The most geofences registered at once, closest stores first. */
    public int maxGeofences;

    private final Context context;

    private GeofenceConfig(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    public static GeofenceConfig load(Context context) {
        return new GeofenceConfig(context);
    }

    public void refresh() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sleepSeconds = prefs.getInt("sleep_seconds", 300);
        noMovementTolerance = prefs.getInt("no_movement_tolerance", 10);
        refreshDistanceMeters = prefs.getInt("refresh_distance_meters", 2000);
        refreshIntervalSeconds = prefs.getInt("refresh_interval_seconds", 6 * 60 * 60);
        geofenceRadiusMeters = prefs.getInt("geofence_radius_meters", 100);
        maxGeofences = prefs.getInt("max_geofences", 20);
    }

    /**
     * Stores the values the server sent; keys it leaves out keep their current value.
     */
    public static void save(Context context, JSONObject json) {
        GeofenceConfig current = load(context);
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("sleep_seconds", json.optInt("sleep_seconds", current.sleepSeconds))
                .putInt("no_movement_tolerance", json.optInt("no_movement_tolerance", current.noMovementTolerance))
                .putInt("refresh_distance_meters", json.optInt("refresh_distance_meters", current.refreshDistanceMeters))
                .putInt("refresh_interval_seconds", json.optInt("refresh_interval_seconds", current.refreshIntervalSeconds))
                .putInt("geofence_radius_meters", json.optInt("geofence_radius_meters", current.geofenceRadiusMeters))
                .putInt("max_geofences", json.optInt("max_geofences", current.maxGeofences))
                .apply();
    }
}
