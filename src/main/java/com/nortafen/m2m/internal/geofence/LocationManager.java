/*
 * Keeps one static instance that owns the platform location listener, the registered proximity
 * alerts and one broadcast receiver for them. Each fix goes to a LocationUpdatedHandler created
 * with this manager. evaluateLocationRefreshRequirement decides whether a fetch is due.
 * initiateLocationsFetch posts the position to the locations endpoint on a background executor,
 * stores the result in LocationManagerState, and then registerGeofences replaces all alerts with
 * ones around the closest stores. An alert's broadcast reaches the receiver, and an entry starts
 * beacon ranging through BeaconServiceControl.
 */
package com.nortafen.m2m.internal.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.nortafen.m2m.internal.BeaconServiceControl;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks the user's position with the platform location service, fetches the stores near the
 * user from the m2m API and puts proximity alerts (geofences) around the closest of them.
 * Entering a geofence starts a burst of beacon ranging.
 */
public class LocationManager {

    private static final String LOG_TAG = "inmarket." + LocationManager.class.getSimpleName();

    /**
     * Kept in the shared preferences from M2MServiceUtil, so it outlives the process.
     */
    private static final String PREF_CURRENT_INTERVAL = "geofence_current_interval";
    /**
     * The intents also carry this app's package, so the broadcast is meant for this app's own
     * receiver.
     */
    private static final String ACTION_GEOFENCE = "com.nortafen.m2m.action.GEOFENCE";
    private static final String EXTRA_STORE_ID = "store_id";

    /** Beacon ranging after a geofence is entered: this many scans of this many seconds. */
    private static final int ENTRY_RANGING_SCANS = 3;
    private static final int ENTRY_RANGING_SECONDS = 10;

    /**
     * Told when all geofences are gone.
     */
    public interface RemoveGeofencesCallback {
        void onRemoveGeofencesComplete();
    }

    /**
     * Created on the first call to singleton, under the class lock.
     */
    private static LocationManager sInstance;

    private final Context context;
    /**
     * Every alert this manager added, held so removeAllGeofences can remove and cancel each one.
     */
    private final List<PendingIntent> geofenceIntents = new ArrayList<>();
    private LocationUpdatedHandler locationUpdatedHandler;
    private LocationListener locationListener;
    private BroadcastReceiver geofenceReceiver;

    /**
     * Only the application context is kept, since the instance is static.
     */
    private LocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call.
     */
    public static synchronized LocationManager singleton(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    /**
     * Seconds between location updates; 0 until it is first set.
     */
    public int getCurrentInterval(Context context) {
        return M2MServiceUtil.getSharedPrefs(context).getInt(PREF_CURRENT_INTERVAL, 0);
    }

    public void setCurrentInterval(Context context, int seconds) {
        // Takes effect at the next startLocationUpdates, since updates already requested keep
        // their interval.
        M2MServiceUtil.getSharedPrefs(context).edit().putInt(PREF_CURRENT_INTERVAL, seconds).apply();
    }

    /**
     * Requests network and GPS updates at the current interval; each one goes to the
     * LocationUpdatedHandler. Does nothing while updates are already requested.
     */
    public synchronized void startLocationUpdates(Context context) {
        // A non-null listener marks updates as requested.
        if (locationListener != null) {
            return;
        }
        android.location.LocationManager platform = platformLocationManager();
        if (platform == null) {
            Log.GEO.e(LOG_TAG, "startLocationUpdates() - no location service");
            return;
        }
        // A new handler is made for each start, so it sees the context of this start.
        locationUpdatedHandler = new LocationUpdatedHandler(this.context, this);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationUpdatedHandler.onLocationChange(new UserLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.GEO.d(LOG_TAG, "provider enabled: " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.GEO.d(LOG_TAG, "provider disabled: " + provider);
            }
        };
        // Zero, the unset value, becomes 1 s: 0 gives 1000 ms and 300 gives 300000 ms.
        long intervalMs = Math.max(1, getCurrentInterval(context)) * 1000L;
        try {
            // Both providers feed the same listener, with a minimum distance of 0, so updates come
            // by time alone; a provider the device lacks is skipped.
            for (String provider : new String[]{android.location.LocationManager.NETWORK_PROVIDER,
                    android.location.LocationManager.GPS_PROVIDER}) {
                if (platform.getAllProviders().contains(provider)) {
                    platform.requestLocationUpdates(provider, intervalMs, 0f, locationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.PUB_INFO.e("inmarket.M2M", "Location permission missing; location updates not started");
            // Removing the listener undoes any provider registered before the failure, and
            // clearing it lets a later call try again.
            platform.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public synchronized void stopLocationUpdates(Context context) {
        android.location.LocationManager platform = platformLocationManager();
        if (locationListener != null && platform != null) {
            platform.removeUpdates(locationListener);
        }
        // Cleared even without a location service, so the next start requests updates anew.
        locationListener = null;
    }

    /**
     * The store of the last fetched batch that is closest to the given position, or null when
     * no stores were fetched.
     */
    public StoreLocation getClosestTo(Context context, UserLocation userLocation) {
        StoreLocation closest = null;
        double closestDistance = Double.MAX_VALUE;
        // A linear scan of the last batch. Strict less-than keeps the first of equally close
        // stores, and an empty batch gives null.
        for (StoreLocation store : LocationManagerState.singleton(context).getLastNetworkRequestedBatch()) {
            double distance = LocationUtil.distanceToUserLocation(userLocation, store);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = store;
            }
        }
        return closest;
    }

    /**
     * The stores are fetched again for a new fix once the user is further than the refresh
     * distance from where they were last fetched, or the refresh interval has passed.
     */
    public boolean evaluateLocationRefreshRequirement(UserLocation newLocation, boolean isNewTimeStamp) {
        // A fix without a new timestamp never causes a fetch.
        if (!isNewTimeStamp) {
            return false;
        }
        LocationManagerState state = LocationManagerState.singleton(context);
        UserLocation lastFetchedAt = state.getLastSuccessfulLocationsRequestedAt();
        // With no successful fetch yet, any new fix causes one.
        if (lastFetchedAt == null) {
            return true;
        }
        GeofenceConfig config = GeofenceConfig.load(context);
        // With the default 2000 m, a user 2500 m from the last fetch position causes a fetch.
        boolean movedFar = LocationUtil.distance(newLocation, lastFetchedAt) > config.refreshDistanceMeters;
        // The default 21600 s is 21,600,000 ms; the long literal keeps the product from
        // overflowing an int.
        boolean stale = System.currentTimeMillis() - state.getLastSuccessfulLocationsRequestTime()
                > config.refreshIntervalSeconds * 1000L;
        return movedFar || stale;
    }

    /**
     * Fetches the stores near the position in the background; on success they replace the last
     * batch and the geofences are put around the closest of them.
     */
    public void initiateLocationsFetch(final Context context, final UserLocation location) {
        final Context appContext = context.getApplicationContext();
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GeofenceConfig config = GeofenceConfig.load(appContext);
                    JSONObject body = new JSONObject();
                    body.put("application_uuid", M2MSvcConfig.instance(appContext).getApplicationUuid());
                    body.put("latitude", location.getLatitude());
                    body.put("longitude", location.getLongitude());
                    body.put("accuracy", location.getAccuracy());
                    // A blocking call on the executor thread; any failure lands in the catch
                    // below.
                    JSONObject response = new OkNetworkTask(M2MServiceUtil.getApiBaseUrl() + "/locations", body).execute();

                    ArrayList<StoreLocation> stores = new ArrayList<>();
                    // A response without a locations array gives an empty batch, which still
                    // replaces the stored one and leaves no geofences.
                    JSONArray array = response.optJSONArray("locations");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // Entries without an id or coordinates are dropped, and those without a
                        // radius get the configured default.
                        StoreLocation store = StoreLocation.fromJson(array.optJSONObject(i), config.geofenceRadiusMeters);
                        if (store != null) {
                            stores.add(store);
                        }
                    }
                    // A success resets the count of updates that failed to trigger a fetch and
                    // restores the retry count from the service configuration.
                    LocationManagerState.singleton(appContext)
                            .setLastNetworkRequestedBatch(stores)
                            .setLastSuccessfulLocationsRequestedAt(location)
                            .setLastSuccessfulLocationsRequestTime(System.currentTimeMillis())
                            .setLocationUpdatesFailingToTriggerFetch(0)
                            .setLocationRefreshRetryCount(M2MSvcConfig.instance(appContext).getGeofenceLocRefreshRetries())
                            .commit();
                    Log.GEO.d(LOG_TAG, "initiateLocationsFetch() - " + stores.size() + " stores");
                    registerGeofences(location, stores, config.maxGeofences);
                } catch (Exception e) {
                    Log.GEO.e(LOG_TAG, "initiateLocationsFetch() - failed", e);
                    State.singleton().getListenerManager().onError(
                            new M2MError(-2, "Store locations could not be fetched: " + e.getMessage()).toJson());
                }
            }
        });
    }

    /**
     * Removes every proximity alert this manager registered, then tells the callback.
     */
    public synchronized void removeAllGeofences(RemoveGeofencesCallback callback) {
        android.location.LocationManager platform = platformLocationManager();
        for (PendingIntent intent : geofenceIntents) {
            if (platform != null) {
                platform.removeProximityAlert(intent);
            }
            // Cancelling the PendingIntent as well means a later getBroadcast with the same
            // request code makes a new one.
            intent.cancel();
        }
        geofenceIntents.clear();
        if (callback != null) {
            // The callback runs at once on the calling thread, while the lock is still held.
            callback.onRemoveGeofencesComplete();
        }
    }

    private synchronized void registerGeofences(final UserLocation location, List<StoreLocation> stores, int max) {
        // Same reentrant lock, so no alert from an earlier batch survives.
        removeAllGeofences(null);
        android.location.LocationManager platform = platformLocationManager();
        if (platform == null || stores.isEmpty()) {
            return;
        }
        // One receiver serves all stores; each intent carries its store id.
        registerGeofenceReceiver();
        // A sorted copy, closest to the fetch position first; with max 20 and 35 stores, the 20
        // closest get alerts.
        List<StoreLocation> sorted = new ArrayList<>(stores);
        Collections.sort(sorted, new Comparator<StoreLocation>() {
            @Override
            public int compare(StoreLocation a, StoreLocation b) {
                return Double.compare(LocationUtil.distanceToUserLocation(location, a),
                        LocationUtil.distanceToUserLocation(location, b));
            }
        });
        // The platform adds the entering flag to the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        for (int i = 0; i < sorted.size() && i < max; i++) {
            StoreLocation store = sorted.get(i);
            Intent intent = new Intent(ACTION_GEOFENCE).setPackage(context.getPackageName());
            intent.putExtra(EXTRA_STORE_ID, store.getId());
            // The index as request code keeps each store's PendingIntent separate.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, flags);
            try {
                // An expiration of -1 keeps the alert until it is removed.
                platform.addProximityAlert(store.getLatitude(), store.getLongitude(), store.getRadius(), -1, pendingIntent);
                // Added only after the platform accepted it.
                geofenceIntents.add(pendingIntent);
            } catch (SecurityException e) {
                Log.PUB_INFO.e("inmarket.M2M", "Location permission missing; geofences not added");
                // Alerts added before the failure stay in the list, so the next removal still
                // covers them.
                return;
            }
        }
    }

    private void registerGeofenceReceiver() {
        if (geofenceReceiver != null) {
            return;
        }
        geofenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The platform sets this extra to true on entry and false on exit.
                boolean entering = intent.getBooleanExtra(android.location.LocationManager.KEY_PROXIMITY_ENTERING, false);
                Log.GEO.d(LOG_TAG, (entering ? "entered " : "left ") + intent.getStringExtra(EXTRA_STORE_ID));
                // Only an entry starts ranging: 3 back-to-back scans of 10 s each.
                if (entering) {
                    BeaconServiceControl.doSpecialRanging(context, ENTRY_RANGING_SCANS, ENTRY_RANGING_SECONDS);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_GEOFENCE);
        // From Android 13 the receiver is registered as not exported; the alerts still arrive
        // through this app's own PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(geofenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(geofenceReceiver, filter);
        }
    }

    private android.location.LocationManager platformLocationManager() {
        // May return null; every caller checks before use.
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
