/*
 * Reacts to each new user location by updating the shared LocationManagerState and deciding
 * whether to start a store-locations fetch through LocationManager. First it reloads config and
 * state, then records the location, its speed since the previous one, and notifies
 * LocationManagerCallbacks. Next it finds the closest known store. With no store or no earlier
 * location it fetches at once; otherwise it fetches only if a successful fetch was recorded before
 * and the LocationManager agrees. Updates that don't trigger a fetch raise a persisted counter,
 * and past noMovementTolerance all geofences are removed. The whole update runs under a lock on
 * the handler.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.LocationUtil;

public class LocationUpdatedHandler {

    private static String LOG_TAG = "inmarket." + LocationUpdatedHandler.class.getSimpleName();

    private Context context = null;
    private GeofenceConfig geofenceConfig;
    private LocationManagerState persistentState;
    private LocationManager mService = null;

    /**
     * Sets the update interval to the configured sleepSeconds, but only when the LocationManager
     * reports an interval of 0.
     */
    public LocationUpdatedHandler(Context context, LocationManager mService) {
        this.context = context;
        this.mService = mService;

        geofenceConfig = GeofenceConfig.load(context);
        persistentState = LocationManagerState.singleton(context);

        if (mService.getCurrentInterval(context) == 0) {
            int delay = geofenceConfig.sleepSeconds;
            mService.setCurrentInterval(context, delay);
        }

    }

    public void onLocationChange(UserLocation inLocation) {

        // Serializes overlapping callbacks, since each one reads the stored state, changes it and
        // commits it.
        synchronized(this) {

            // Returns before any state is read or changed.
            if (null == inLocation) {
                Log.GEO.d(LOG_TAG, "onLocationChange() - no inLocation at onLocationChange");
                return;
            }
            Log.GEO.d(LOG_TAG, "onLocationChange() - onLocationChange lat/lon " + inLocation.getLatitude() + "," + inLocation.getLongitude());
            Log.PUB_INFO.i("inmarket.M2M", "onLocationChange() - " + "Actively Monitoring for Location Changes");
            // Only logs; processing continues with a null context.
            if(context == null){
                Log.PUB_INFO.i("inmarket.M2M", "onLocationChange() - " + "Need to close the Location Updates or give it a new context");
            }

            // Reloads config and state so values committed since the last load are seen before
            // lastUserLocation is read.
            geofenceConfig.refresh();
            persistentState.restore();

            // The copy is used for comparisons and fetching, while inLocation itself is stored and
            // broadcast.
            UserLocation newLocation = new UserLocation(inLocation);

            // Must be read before the next line overwrites it; in the other order lastLocation
            // would equal the new point and distance would be 0.
            UserLocation lastLocation = persistentState.getLastUserLocation();
            persistentState.setLastUserLocation(inLocation).commit();
            LocationManagerCallbacks.userLocationUpdated(inLocation);

            // Stays true when there is no earlier location to compare with.
            boolean isNewTimeStamp = true;
            if (null != lastLocation) {

                isNewTimeStamp = !newLocation.getTimestamp().equals(lastLocation.getTimestamp());
                double lastDistanceTraveled = Math.abs(LocationUtil.distance(newLocation, lastLocation));      //meters
                // Example: 150 m between timestamps 30000 ms apart gives 30 s and 5 m/s. Equal
                // timestamps divide by zero, giving Infinity, or NaN if the distance is also 0.
                Double lastSpeedTraveled = lastDistanceTraveled / Math.abs( (double)(newLocation.getTimestamp() - lastLocation.getTimestamp()) / 1000.0);   //meters/sec
                if(lastSpeedTraveled.isNaN() || lastSpeedTraveled.isInfinite()){
                    lastSpeedTraveled = 0d;
                }

                Log.v(LOG_TAG, "onLocationChange() - newLocation = " + newLocation);
                Log.v(LOG_TAG, "onLocationChange() - lastLocation = " + lastLocation);
                Log.v(LOG_TAG, "onLocationChange() - distance = " + lastDistanceTraveled);
                Log.v(LOG_TAG, "onLocationChange() - metersPerSec = " + lastSpeedTraveled);
                Log.v(LOG_TAG, "onLocationChange() - milesPerHour = " + LocationUtil.metersPerSecondToMilesPerHour(lastSpeedTraveled));
                // Speed is only updated when an earlier location exists; the first location leaves
                // it as it was.
                persistentState.setLastUserSpeed(lastSpeedTraveled).commit();

            }

            StoreLocation closestStorePossible = LocationManager.singleton(context).getClosestTo(context, inLocation);
            // Falls back to 1000000 meters when no closest store is known.
            double dMetersToClosestStore = (closestStorePossible != null) ? LocationUtil.distanceToUserLocation(inLocation, closestStorePossible) : 1000000;

            if (closestStorePossible != null) {
                Log.GEO.d(LOG_TAG, "onLocationChange() - Closest Location is lat/lon " + closestStorePossible.getLatitude() + "," + closestStorePossible.getLongitude() + "; dist=" + dMetersToClosestStore);
            }

            // True for the very first location ever seen, or whenever no store is known yet; both
            // lead to an immediate fetch below.
            boolean firstLocationHasNotBeenFetched = closestStorePossible == null || lastLocation == null;

            if (!firstLocationHasNotBeenFetched) {
                // Without a recorded successful fetch location, the update ends here, so no
                // counter changes and no fetch starts.
                if (null != persistentState.getLastSuccessfulLocationsRequestedAt()) {
                    Log.GEO.d(LOG_TAG, "onLocationChange() - Evaluating whether we should refresh locations at lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());
                    if (mService.evaluateLocationRefreshRequirement(newLocation, isNewTimeStamp)) {
                        Log.GEO.d(LOG_TAG, "onLocationChange() - " + "intending now to refresh locations");
                        mService.initiateLocationsFetch(context, newLocation);
                    } else {
                        // Counts each update that does not trigger a fetch, and persists it at
                        // once.
                        persistentState
                                .setLocationUpdatesFailingToTriggerFetch(persistentState.getLocationUpdatesFailingToTriggerFetch() + 1)
                                .commit();
                        Log.GEO.d(LOG_TAG, "onLocationChange() - " + "new location did not meet requirements for refresh");
                    }
                    // A tolerance of 0 or less turns this off. Example: with tolerance 5, removal
                    // first happens once the counter reaches 6 and repeats on each later update
                    // while it stays above 5, even after a fetch.
                    if (0 < geofenceConfig.noMovementTolerance &&
                            persistentState.getLocationUpdatesFailingToTriggerFetch() > geofenceConfig.noMovementTolerance) {
                        Log.v(LOG_TAG, "onLocationChange() - " + "removing all geofences, due to noMovementTolerance being reached");
                        LocationManager.singleton(context).removeAllGeofences(new LocationManager.RemoveGeofencesCallback() {
                            @Override
                            public void onRemoveGeofencesComplete() {
                                Log.v(LOG_TAG, "onLocationChange() - " + "removed all geofences, due to noMovementTolerance being reached");
                            }
                        });
                    }
                } else {
                    Log.GEO.d(LOG_TAG, "onLocationChange() - No action will be taken at lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());
                    return;
                }
            } else {
                // The retry count is reset before the fetch so that fetch starts with the full
                // configured retries.
                resetRetryCount();
                Log.GEO.d(LOG_TAG, "onLocationChange() - Rest Kicking off first location fetch with lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());
                mService.initiateLocationsFetch(context, newLocation);
            }

        }

    }

    private void resetRetryCount() {
        // Takes the configured number of geofence location refresh retries, read through the
        // application context.
        int retries = M2MSvcConfig.instance(context.getApplicationContext()).getGeofenceLocRefreshRetries();
        persistentState.setLocationRefreshRetryCount(retries).commit();
    }

}
