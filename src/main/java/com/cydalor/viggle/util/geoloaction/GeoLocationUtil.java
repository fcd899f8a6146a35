package com.cydalor.viggle.util.geoloaction;

import android.content.Context;
import android.location.Location;

/**
 * This class is useful for retrieving the user's current location,
 * and all the subsequent functionalities on it.
 *
 * Usage:
 * 1. Get the user's current location: {@link #getCurrentLocation(android.content.Context, com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnLocationAvailableListener)}
 * 2. Get the user's current zip code: {@link #getCurrentZipCode(android.content.Context, com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnZipCodeAvailableListener)}
 */
public enum GeoLocationUtil {

    /**
     * Enum singleton with no state. Each call builds its own task, so calls are independent of one
     * another.
     */
    INSTANCE;

    /**
     * Invokes this method to get user's current location. On successful retrieval of location, location manager
     * will invoke the {@link com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnLocationAvailableListener#onLocationAvailable(android.location.Location)}
     * callback to notify the implementer.
     *
     * @param context  Application context which may be required for fetching location.
     * @param listener Callback to be invoked on successful fetching of user's current location.
     */
    public void getCurrentLocation(Context context, OnLocationAvailableListener listener) {
        // AsyncTask.execute is expected to be called from the main thread. The listener is then
        // notified on the main thread, possibly with null.
        new GetCurrentLocationTask(context, listener).execute();
    }

    /**
     * Provides the successful implementation of {@link android.location.Location} to users of this class.
     */
    public interface OnLocationAvailableListener {

        /**
         * Callback to be invoked on successful retrieval of user's current location. If user's current location
         * is not available, this method will get invoked with {@code null} value of {@code location}.
         *
         * @param location User's current or last known location.
         */
        void onLocationAvailable(Location location);
    }

    /**
     * Invokes this method to get user's current zip code. On successful retrieval of zip code, location manager
     * will invoke the {@link com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnZipCodeAvailableListener#onZipCodeAvailable(String)}
     * callback to notify the implementer.
     * <p/>
     * Please note: if user's current location is not available but his/her last known location is, the last
     * known location is reverse geo located to get US zip code.
     *
     * @param context  Application context which may be required for fetching location.
     * @param listener Callback to be invoked on successful retrieval of user's current zip code.
     */
    public void getCurrentZipCode(Context context, OnZipCodeAvailableListener listener) {
        // The zip code task is itself a location listener. It first gets a location, then reverse
        // geocodes it off the main thread. The listener receives null on any failure,
        // synchronously if the context is already gone.
        new GetZipCodeTask(context, listener).fetch();
    }

    /**
     * Starts a task to get user's current state from his zip code. The task currently yields no state
     * and does not notify the listener.
     *
     * @param context  Application context which may be required for fetching location.
     * @param zipCode  User's zip code for which state is required to be fetched.
     * @param listener Callback for the state information.
     */
    public void getStateFromZipCode(Context context, String zipCode, OnStateInfoAvailableListener listener) {
        new GetStateTask(context, zipCode, listener).execute();
    }

    /**
     * Provides the successful implementation of current zip code to users of this class.
     */
    public interface OnZipCodeAvailableListener {

        /**
         * Callback to be invoked on successful retrieval of user's current zip code. If user's zip code is not available,
         * this method gets invoked with value of {@code zipCode} being {@code null}.
         *
         * @param zipCode User's current zip code.
         */
        void onZipCodeAvailable(String zipCode);
    }

    /**
     * Listener for user's state information.
     */
    public interface OnStateInfoAvailableListener {
    }
}
