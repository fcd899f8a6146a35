/*
 * Holds the publisher's settings in one static instance, loaded from a private preferences file on
 * first use. Getters and setters lock that instance and work only in memory until commit writes
 * all eight fields back together. State.setPushToken shows the order of calls: instance, then
 * setter, then commit.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service configuration the publisher app sets, kept in its own preferences file. Setters
 * change only the shared instance; commit writes it.
 */
public class M2MSvcConfig {

    private static final String PREFS_NAME = "inmarket_m2m_svc_config";
    /**
     * Used when the retries key was never stored.
     */
    private static final int DEFAULT_GEOFENCE_LOC_REFRESH_RETRIES = 3;

    /**
     * Guarded by the class lock through instance.
     */
    private static M2MSvcConfig sInstance;

    private String applicationUuid;
    private String publisherUserId;
    private String pushToken;
    private boolean stopped;
    private boolean didEverStart;
    private int notificationDrawableId;
    private String notificationChannelId;
    private int geofenceLocRefreshRetries;

    /**
     * Missing keys give null strings, false flags, drawable id 0 and 3 retries.
     */
    private M2MSvcConfig(SharedPreferences prefs) {
        applicationUuid = prefs.getString("application_uuid", null);
        publisherUserId = prefs.getString("publisher_user_id", null);
        pushToken = prefs.getString("push_token", null);
        stopped = prefs.getBoolean("stopped", false);
        didEverStart = prefs.getBoolean("did_ever_start", false);
        notificationDrawableId = prefs.getInt("notification_drawable_id", 0);
        notificationChannelId = prefs.getString("notification_channel_id", null);
        geofenceLocRefreshRetries = prefs.getInt("geofence_loc_refresh_retries", DEFAULT_GEOFENCE_LOC_REFRESH_RETRIES);
    }

    /**
     * The instance is read from the preferences on first use and shared afterwards.
     */
    public static synchronized M2MSvcConfig instance(Context context) {
        // The context is used only on this first call; later calls return the same object whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new M2MSvcConfig(prefs(context));
        }
        return sInstance;
    }

    /**
     * Writes every field, not just changed ones, while the lock keeps setters from changing fields
     * mid-write. A null string removes its key, so reading it back gives null again. apply updates
     * the preferences in memory at once and writes the file in the background.
     */
    public synchronized void commit(Context context) {
        prefs(context).edit()
                .putString("application_uuid", applicationUuid)
                .putString("publisher_user_id", publisherUserId)
                .putString("push_token", pushToken)
                .putBoolean("stopped", stopped)
                .putBoolean("did_ever_start", didEverStart)
                .putInt("notification_drawable_id", notificationDrawableId)
                .putString("notification_channel_id", notificationChannelId)
                .putInt("geofence_loc_refresh_retries", geofenceLocRefreshRetries)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context leads every caller to the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized String getApplicationUuid() {
        return applicationUuid;
    }

    public synchronized void setApplicationUuid(String applicationUuid) {
        this.applicationUuid = applicationUuid;
    }

    public synchronized String getPublisherUserId() {
        return publisherUserId;
    }

    public synchronized void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    /**
     * Like every setter, this is lost if the process ends before commit.
     */
    public synchronized void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public synchronized boolean didEverStart() {
        return didEverStart;
    }

    public synchronized void setDidEverStart(boolean didEverStart) {
        this.didEverStart = didEverStart;
    }

    public synchronized int getNotificationDrawableId() {
        return notificationDrawableId;
    }

    public synchronized void setNotificationDrawableId(int notificationDrawableId) {
        this.notificationDrawableId = notificationDrawableId;
    }

    public synchronized String getNotificationChannelId() {
        return notificationChannelId;
    }

    public synchronized void setNotificationChannelId(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
    }

    public synchronized int getGeofenceLocRefreshRetries() {
        return geofenceLocRefreshRetries;
    }

    public synchronized void setGeofenceLocRefreshRetries(int geofenceLocRefreshRetries) {
        this.geofenceLocRefreshRetries = geofenceLocRefreshRetries;
    }
}
