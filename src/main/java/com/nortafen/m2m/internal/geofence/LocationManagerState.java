/*
 * Keeps the geofence task state in one shared object and saves it with Java serialization to a
 * file in the app cache directory. That state is the last boundary region, the last fetched store
 * batch, the last user location and speed, where and when the last successful fetch happened, and
 * two counters. singleton() builds the instance once and loads the saved file; after that, callers
 * call restore() to reload and commit() to write the whole object back. Setters return this so a
 * caller can write set...().commit() in one statement. Context and lastFileMTime are transient, so
 * they are never written to the file.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class LocationManagerState implements Serializable {
    /**
     * Must stay fixed, or state files written by this class fail to deserialize into it.
     */
    private static final long serialVersionUID = -1456498832982377124L;

    private static String LOG_TAG = "inmarket." + LocationManagerState.class.getSimpleName();
    /**
     * Created lazily by singleton(); because singleton() is static synchronized, creation happens
     * under the class lock.
     */
    private static LocationManagerState instance;

    /**
     * Lives under context.getCacheDir(); if Android clears the cache, restore() finds no file and
     * every field keeps its default.
     */
    private static String STATE_FILE = "LocationManagerState.State.ser";

    /*
     *   Transients
     */

    private transient Context context = null;
    /**
     * Transient, so a deserialized copy always carries 0 here, not the saved value.
     */
    private transient long lastFileMTime = 0;


    /*
     *   Task States
     */

    private StoreLocation lastBoundaryRegion = null;
    /**
     * Starts empty with capacity 300; the getter hands out copies, but the setter stores the
     * caller's list itself.
     */
    private ArrayList<StoreLocation> lastNetworkRequestedBatch = new ArrayList<StoreLocation>(300);
    private UserLocation lastUserLocation = null;
    private Double lastUserSpeed = null;
    private UserLocation lastSuccessfulLocationsRequestedAt = null;
    private Long lastSuccessfulLocationsRequestTime = 0L;
    private Integer locationUpdatesFailingToTriggerFetch = 0;
    private Integer locationRefreshRetryCount = 0;


    /**
     * Private so that instances come only from singleton(), which also loads saved state.
     */
    private LocationManagerState(Context pContext) {
        context = pContext;
    }


    /**
     * Only the first call runs restore(); later callers must call restore() themselves to see
     * newer file contents.
     */
    public synchronized static LocationManagerState singleton(Context pContext) {
        if (null == instance) {
            instance = new LocationManagerState(pContext);
            instance.restore();
        }
        // Each call swaps in the caller's context, so later commit() and restore() calls use the
        // latest caller's cache directory.
        instance.context = pContext;
        return instance;
    }


    /**
     * Serializes this whole object, so every non-transient field is saved together; setters only
     * change memory until this runs.
     */
    public synchronized void commit() {
        File stFile = new File(context.getCacheDir(), STATE_FILE);
        IoUtil.serializeObject(stFile, this);
    }


    /**
     * Copies the loaded fields into this instance instead of replacing it, so references callers
     * already hold stay current; a missing file or null result leaves every field unchanged.
     */
    public synchronized void restore() {
        File stFile = new File(context.getCacheDir(), STATE_FILE);

        if (!stFile.exists()) {
            Log.GEO.v(LOG_TAG, "restore() - state file does not exist, so returning");
            return;
        }

        // Skips the read when the file's modification time equals lastFileMTime.
        if (stFile.lastModified() == lastFileMTime) {
            Log.GEO.v(LOG_TAG, "restore() - file modified time has not changed, so will not reload");
            return;
        }

        LocationManagerState loadedState = (LocationManagerState)IoUtil.deserializeObject(stFile);

        if (null != loadedState) {
            Log.GEO.v(LOG_TAG, "restore() - successfully loaded last state; copying to current");
            lastBoundaryRegion = loadedState.lastBoundaryRegion;
            lastNetworkRequestedBatch = loadedState.lastNetworkRequestedBatch;
            lastUserLocation = loadedState.lastUserLocation;
            lastUserSpeed = loadedState.lastUserSpeed;
            lastSuccessfulLocationsRequestedAt = loadedState.lastSuccessfulLocationsRequestedAt;
            lastSuccessfulLocationsRequestTime = loadedState.lastSuccessfulLocationsRequestTime;
            locationUpdatesFailingToTriggerFetch = loadedState.locationUpdatesFailingToTriggerFetch;
            locationRefreshRetryCount = loadedState.locationRefreshRetryCount;
        }
    }



    public synchronized ArrayList<StoreLocation> getLastNetworkRequestedBatch() {
        // Copying lets callers change the returned list without touching stored state; this throws
        // NullPointerException if null was stored via the setter.
        return new ArrayList<StoreLocation>(lastNetworkRequestedBatch);
    }

    public synchronized LocationManagerState setLastNetworkRequestedBatch(ArrayList<StoreLocation> lastNetworkRequestedBatch) {
        this.lastNetworkRequestedBatch = lastNetworkRequestedBatch;
        return this;
    }


    public long getLastSuccessfulLocationsRequestTime() {
        return lastSuccessfulLocationsRequestTime;
    }

    /**
     * Accepts a primitive and boxes it into the Long field; the getter unboxes it back.
     */
    public synchronized LocationManagerState setLastSuccessfulLocationsRequestTime(long lastSuccessfulLocationsRequestTime) {
        this.lastSuccessfulLocationsRequestTime = lastSuccessfulLocationsRequestTime;
        return this;
    }


    public UserLocation getLastUserLocation() {
        return lastUserLocation;
    }

    public synchronized LocationManagerState setLastUserLocation(UserLocation lastUserLocation) {
        this.lastUserLocation = lastUserLocation;
        return this;
    }

    public Double getLastUserSpeed() {
        return lastUserSpeed;
    }

    public synchronized LocationManagerState setLastUserSpeed(Double lastUserSpeed) {
        this.lastUserSpeed = lastUserSpeed;
        return this;
    }


    public UserLocation getLastSuccessfulLocationsRequestedAt() {
        return lastSuccessfulLocationsRequestedAt;
    }

    public synchronized LocationManagerState setLastSuccessfulLocationsRequestedAt(UserLocation lastSuccessfulLocationsRequestedAt) {
        this.lastSuccessfulLocationsRequestedAt = lastSuccessfulLocationsRequestedAt;
        return this;
    }

    public synchronized LocationManagerState setLocationRefreshRetryCount(Integer locationRefreshRetryCount) {
        this.locationRefreshRetryCount = locationRefreshRetryCount;
        return this;
    }

    public StoreLocation getLastBoundaryRegion() {
        return lastBoundaryRegion;
    }

    public synchronized LocationManagerState setLastBoundaryRegion(StoreLocation lastBoundaryRegion) {
        this.lastBoundaryRegion = lastBoundaryRegion;
        return this;
    }

    public Integer getLocationUpdatesFailingToTriggerFetch() {
        return locationUpdatesFailingToTriggerFetch;
    }

    public synchronized LocationManagerState setLocationUpdatesFailingToTriggerFetch(Integer locationUpdatesFailingToTriggerFetch) {
        this.locationUpdatesFailingToTriggerFetch = locationUpdatesFailingToTriggerFetch;
        return this;
    }
}
