package com.cydalor.viggle.util.geoloaction;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Chains a location request and a reverse geocode. Each path ends in at most one
 * onZipCodeAvailable call, with null on any failure.
 */
class GetZipCodeTask implements GeoLocationUtil.OnLocationAvailableListener {

    private ViggleWeakReference<Context> mContextRef = null;

    private ViggleWeakReference<GeoLocationUtil.OnZipCodeAvailableListener>
            mOnZipCodeAvailableListenerRef = null;

    /**
     * Creates instance of {@link com.cydalor.viggle.util.geoloaction.GetZipCodeTask} to retrieve user's
     * current zip code by calling {@link #fetch()} method. It may take some time to fetch the zip code.
     *
     * @param context  Application context that may be useful to retrieve user's current location
     *                 and later to reverse geo location it to get zip code. Must not be {@code null}.
     * @param listener Callback to notify when user's zip code is available either success or failure.
     *                 Must not be {@code null}.
     */
    GetZipCodeTask(Context context, GeoLocationUtil.OnZipCodeAvailableListener listener) {
        mContextRef = new ViggleWeakReference<>(context);
        mOnZipCodeAvailableListenerRef = new ViggleWeakReference<>(listener);
    }

    /**
     * If the context is already gone, the listener is called with null synchronously, before fetch
     * returns.
     */
    public void fetch() {
        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }

        if (context == null) {
            ViggleLog.logError("GetZipCodeTask", "Context is not valid while fetching " +
                    "current location.");
            GeoLocationUtil.OnZipCodeAvailableListener listener = null;
            if (mOnZipCodeAvailableListenerRef != null) {
                listener = mOnZipCodeAvailableListenerRef.remove();
            }
            if (listener != null) {
                listener.onZipCodeAvailable(null);
            }
            return;
        }

        // Get user's current location and notify our implementer with reverse geo location.
        GeoLocationUtil.INSTANCE.getCurrentLocation(context, this);
    }

    /**
     * Called on the main thread by GetCurrentLocationTask. Geocoding blocks on I/O, so it moves to
     * a background task, and every other outcome notifies null at once.
     */
    @Override
    public void onLocationAvailable(Location location) {
        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }

        if (context == null) {
            // Application context is not valid. Notify the listener and return immediately.
            ViggleLog.logError("GetZipCodeTask",
                    "Context is not valid while fetching current location.");
        } else if (location != null) {
            // Do reverse geo lookup of user's location in background task and notify our listener.
            new GetZipCodeFromLocationTask().execute(location);
            return;
        }

        // We were not able to fetch user's current location that we should get zip code from.
        // Notify the listener immediately.
        notifyListener(null);
    }

    /**
     * Do reverse geo location on provided user's current location and try to find out zip code from it.
     *
     * @param context  Application context that may be useful to reverse geo locate user's location.
     * @param location User's current location for which zip code is required to be got.
     *
     * @return User's current zip code, {@code null} if any error occurred while fetching zip code.
     */
    private String getZipFromLocation(Context context, Location location) {
        // Declared outside the try so the IOException log can print the coordinates.
        double latitude = 0;
        double longitude = 0;
        try {

            if (!Geocoder.isPresent()) {
                ViggleLog.logError("GetZipCodeTask", "Geo location service is not available on device.");
                return null;
            }

            // Reverse geo locate user's location.
            Geocoder geocoder = new Geocoder(context, Locale.US);
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // Asks for up to five addresses, so a later address can supply a postal code when
            // earlier ones lack one. Locale.US is fixed regardless of the device locale.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
            if (addresses == null || addresses.isEmpty()) {
                ViggleLog.logError("GetZipCodeTask", "We have not received valid results from " +
                        "geo location services for location: (" + latitude + ", " + longitude + ").");
                return null;
            }

            // Get first valid postal code from responses and return.
            for (Address address : addresses) {
                // The first non-empty postal code wins, in the order the geocoder returned the
                // addresses.
                String postalCode = address.getPostalCode();
                if (!TextUtils.isEmpty(postalCode)) {
                    return postalCode;
                }
            }
            // Reached when no address carried a postal code, and falls through to return null.
            ViggleLog.logError("GetZipCodeTask", "We have not received valid zip code result " +
                    "from geo location services for location: (" + latitude + ", " + longitude + ").");

        } catch (IOException e) {
            ViggleLog.logError("GetZipCodeTask", "Error while fetching zip code from " +
                    "user's last known location: (" + latitude + ", " + longitude + ").");
        }
        return null;
    }

    /**
     * Notifies {@link com.cydalor.viggle.util.geoloaction.GeoLocationUtil.OnZipCodeAvailableListener#onZipCodeAvailable(String)}
     * callback with the provided zip code.
     *
     * @param zipCode User's last known or current zip code.
     */
    private void notifyListener(String zipCode) {
        // Notify our listener with given zip code and clean up all references.
        GeoLocationUtil.OnZipCodeAvailableListener listener = null;
        // remove() and nulling the field make repeat calls no-ops, so the listener hears at most
        // once.
        if (mOnZipCodeAvailableListenerRef != null) {
            listener = mOnZipCodeAvailableListenerRef.remove();
        }
        mOnZipCodeAvailableListenerRef = null;

        if (listener != null) {
            listener.onZipCodeAvailable(zipCode);
        }

        // Clean up the context reference for better garbage collection.
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    /**
     * Private inner task which is responsible to fetch zip code from user's current location
     * by doing reverse geo lookup in background.
     */
    private class GetZipCodeFromLocationTask extends AsyncTask<Location, Void, String> {

        /**
         * Runs on a worker thread and reads the outer context reference. A lost context yields
         * null, which onPostExecute still delivers.
         */
        @Override
        protected String doInBackground(Location... params) {
            Context context = null;
            if (mContextRef != null) {
                context = mContextRef.get();
            }
            if (context == null) {
                // Application context is not valid. Return immediately.
                ViggleLog.logError("GetZipCodeTask", "Context is not valid when location update " +
                        "is available.");
                return null;
            } else {
                return getZipFromLocation(context, params[0]);
            }
        }

        @Override
        protected void onPostExecute(String zipCode) {
            // onPostExecute runs on the main thread, so the listener is called there.
            notifyListener(zipCode);
        }
    }
}
