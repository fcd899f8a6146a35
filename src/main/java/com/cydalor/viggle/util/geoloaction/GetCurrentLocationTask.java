package com.cydalor.viggle.util.geoloaction;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnLocationAvailableListener;

/**
 * Task for returning a valid last known location or current location
 */
class GetCurrentLocationTask extends AsyncTask<Void, Void, Location> implements LocationListener {

    /**
     * Context and listener are released by notifyListener after their single delivery.
     */
    private ViggleWeakReference<Context> mContextRef = null;

    private ViggleWeakReference<OnLocationAvailableListener> mOnLocationAvailableListenerRef = null;

    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
     * background thread visible to onPostExecute.
     */
    private boolean mIsRequestingCurrentLocation = false;

    /**
     * Set by getLastKnownLocation, and true only when an enabled provider had no last location.
     * The NETWORK check overwrites the GPS result. Disabled or failing providers leave it
     * unchanged, so when both are unusable no current location is requested and the listener gets
     * null.
     */
    private boolean mShouldRequestCurrentLocation = false;

    /**
     * Creates an instance of {@link com.cydalor.viggle.util.geoloaction.GetCurrentLocationTask} that may be used
     * to retrieve user's current location on a background thread.
     *
     * @param context  Application context that may be useful to retrieve user's current location. Must not be {@code null}.
     * @param listener Callback to be invoked on successful retrieval of user's current location.
     *                 Must not be {@code null}.
     */
    GetCurrentLocationTask(Context context, OnLocationAvailableListener listener) {
        mContextRef = new ViggleWeakReference<>(context);
        mOnLocationAvailableListenerRef = new ViggleWeakReference<>(listener);
    }

    /**
     * Runs on the worker thread and returns a last known location or null. A null result with
     * mIsRequestingCurrentLocation set means the answer will come later through onLocationChanged.
     */
    @Override
    protected Location doInBackground(Void... params) {
        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }
        if (context == null) {
            // Application context is not valid. Return immediately.
            ViggleLog.logError("GetCurrentLocationTask",
                    "Context is not valid while requesting current location.");
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // Location manager service is not available. Return immediately.
            ViggleLog.logError("GetCurrentLocationTask", "Location service is not available on device. " +
                    "That's why cannot fetch user's last known location.");
            return null;
        }

        // We first try to find the most accurate location from GPS provider, and then from Network provider.
        Location location = getLastKnownLocation(locationManager, LocationManager.GPS_PROVIDER);
        if (location != null) {
            return location;
        }
        location = getLastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            return location;
        }

        if (mShouldRequestCurrentLocation) {
            // We were not able to retrieve last known location of user from our location providers.
            // Let's try to request user's current location from network provider, falling back to GPS.
            mIsRequestingCurrentLocation = requestLocationUpdate(locationManager, LocationManager.NETWORK_PROVIDER)
                    || requestLocationUpdate(locationManager, LocationManager.GPS_PROVIDER);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Location location) {
        // We should notify listener with last known location. Before that, we need to make sure that we are
        // not requesting current location.
        notifyListener(location, mIsRequestingCurrentLocation);
    }

    /**
     * Called on the main thread, whose Looper is passed in requestLocationUpdate. Updates are removed
     * even for a single-shot request. Without a context the removal is skipped, but the listener
     * is still notified.
     */
    @Override
    public void onLocationChanged(final Location location) {
        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }
        if (context == null) {
            // Location updates cannot be removed without a valid context.
            ViggleLog.e("GetCurrentLocationTask", "Context is not valid when location update is available.");
        } else {
            // We may need to just stop the location update.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                ViggleLog.e("GetCurrentLocationTask", "Location service is not available on device. " +
                        "That's why cannot remove location update listener");
            } else {
                try {
                    locationManager.removeUpdates(this);
                } catch (SecurityException se) {
                    String errorMessage = "Permission is not available and still we try to remove location updates";
                    ViggleLog.logErrorWithCause("GetCurrentLocationTask", errorMessage, se);
                }
            }
        }

        // We should notify listener on UI thread, so the notification is posted to the main Looper.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(location, false);
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // No implementation is required right now.
    }

    @Override
    public void onProviderEnabled(String provider) {
        // No need to handle provider enabled callback.
    }

    @Override
    public void onProviderDisabled(String provider) {
        // No need to handle provider disabled callback.
    }

    /**
     * Returns last known location from the location provider with given ID if any. If user's last known
     * location is not available, this method will set flag for requesting user's current location.
     *
     * @param locationManager Location manager instance to fetch last known location.
     * @param providerId      ID of the location provider from where user's last known location is required to be fetched.
     *
     * @return User's last known location if available from provided location provider, {@code null} otherwise.
     */
    private Location getLastKnownLocation(LocationManager locationManager, String providerId) {
        // Only reads the cached location and never waits for a fix. A disabled provider or an
        // exception returns null without changing mShouldRequestCurrentLocation.
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(providerId)) {
                location = locationManager.getLastKnownLocation(providerId);
                if (location != null) {
                    mShouldRequestCurrentLocation = false;
                } else {
                    mShouldRequestCurrentLocation = true;
                    ViggleLog.e("GetCurrentLocationTask", "Location services has " +
                            "returned unknown last location.");
                }
            } else {
                ViggleLog.e("GetCurrentLocationTask", "Location service is not enabled on device. " +
                        "That's why cannot fetch user's last known location.");
            }
        } catch (IllegalArgumentException | SecurityException e) {
            ViggleLog.logErrorWithCause("GetCurrentLocationTask", "Error while fetching " +
                    "user's last known location.", e);
            // Either location provider is not available or permission is not granted for the current process.
        }
        return location;
    }

    /**
     * Notifies {@link com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnLocationAvailableListener#onLocationAvailable(android.location.Location)}
     * callback with the provided location.
     *
     * @param location                    User's last known or current location.
     * @param isRequestingCurrentLocation Denotes whether our API is requesting current location
     *                                    on successful execution of this method.
     */
    private void notifyListener(Location location, boolean isRequestingCurrentLocation) {
        if (isRequestingCurrentLocation) {
            // We are still TRYING to fetch user's current location. Let our listener wait
            // until our call from system
            return;
        }

        // Notify our listener with given location instance and clean up all references.
        OnLocationAvailableListener listener = null;
        if (mOnLocationAvailableListenerRef != null) {
            // remove() hands over the listener and the field is then nulled, so a second call
            // cannot notify again and the listener is called at most once.
            listener = mOnLocationAvailableListenerRef.remove();
        }
        mOnLocationAvailableListenerRef = null;

        if (listener != null) {
            listener.onLocationAvailable(location);
        }

        // Clean up the context reference for better garbage collection.
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    /**
     * This method will request user's current location from device location services.
     * If user's current location is available, listener will get invoked.
     *
     * @param locationManager Location manager service to retrieve user's current location.
     * @param providerId      Provider service through which current location is required to be fetched.
     *
     * @return {@code true} if provided location service is enabled and location update has been requested,
     *         {@code false} otherwise.
     */
    private boolean requestLocationUpdate(LocationManager locationManager, String providerId) {
        try {
            // A disabled provider returns false here, so doInBackground falls through to the next
            // provider.
            if (!locationManager.isProviderEnabled(providerId)) {
                return false;
            }

            // Register a new single shot listener for getting user's current location. It is
            // delivered on the main Looper, so this worker thread needs none.
            locationManager.requestSingleUpdate(providerId, this, Looper.getMainLooper());

        } catch (IllegalArgumentException | SecurityException e) {
            ViggleLog.logErrorWithCause("GetCurrentLocationTask", "Error while fetching " +
                    "user's last known location.", e);
            // Either location provider is not available or permission is not granted for the current process.
            return false;
        }
        // true keeps onPostExecute from notifying, so the listener waits for onLocationChanged.
        return true;
    }
}
