/*
 * Base class for m2m listeners that gives every callback a body which only writes a verbose log
 * line with the event name and, for the JSON callbacks, the object's text. A subclass overrides
 * just the events it handles.
 */
package com.nortafen.m2m;

import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

/**
 * Adapter for {@link M2MListenerInterface}: subclasses override the callbacks they care about;
 * the others only log that the event arrived.
 */
public abstract class M2MListener implements M2MListenerInterface {

    /**
     * Every callback logs under this one tag, which names this class and not the subclass that
     * inherited the method.
     */
    private static final String TAG = "inmarket." + M2MListener.class.getSimpleName();

    @Override
    public void engagementReceived() {
        Log.v(TAG, "engagementReceived");
    }

    @Override
    public void engagementShowing() {
        Log.v(TAG, "engagementShowing");
    }

    @Override
    public void engagementDismissed() {
        Log.v(TAG, "engagementDismissed");
    }

    @Override
    public void engagementNotAvailable() {
        Log.v(TAG, "engagementNotAvailable");
    }

    @Override
    public void onStartM2MService() {
        Log.v(TAG, "onStartM2MService");
    }

    /**
     * The concatenation calls the JSONObject's toString, so the whole beacon object goes into the
     * log.
     */
    @Override
    public void onDetection(JSONObject beacon) {
        Log.v(TAG, "onDetection " + beacon);
    }

    @Override
    public void onAvailableOpps(JSONObject opps) {
        Log.v(TAG, "onAvailableOpps " + opps);
    }

    @Override
    public void onError(JSONObject error) {
        Log.v(TAG, "onError " + error);
    }

    @Override
    public void onM2mDecisionWithData(JSONObject decisionData) {
        Log.v(TAG, "onM2mDecisionWithData " + decisionData);
    }
}
