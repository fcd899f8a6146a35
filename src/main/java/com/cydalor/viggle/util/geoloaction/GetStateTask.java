/*
 * Keeps a context, a zip code and a state listener, the two objects behind weak references, for a
 * background task. Its background step always returns null and its post-execute step does nothing,
 * so running it never reaches the listener.
 */
package com.cydalor.viggle.util.geoloaction;

import android.content.Context;
import android.os.AsyncTask;

import com.cydalor.viggle.reference.ViggleWeakReference;

/**
 * Task for retrieving the state for a zip code. It currently yields no state.
 */
class GetStateTask extends AsyncTask<Void, Void, String> {

    private ViggleWeakReference<Context> mContextRef = null;

    private final String mZipCode;

    private ViggleWeakReference<GeoLocationUtil.OnStateInfoAvailableListener> mOnStateInfoAvailableListenerRef = null;

    GetStateTask(Context context, String zipCode, GeoLocationUtil.OnStateInfoAvailableListener listener) {

        mContextRef = new ViggleWeakReference<>(context);

        mZipCode = zipCode;

        mOnStateInfoAvailableListenerRef = new ViggleWeakReference<>(listener);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on a worker thread and passes null to onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(String stateAbbreviation) {
    }
}
