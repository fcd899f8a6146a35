/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's interstitial adapter;
 * it keeps the ad state the network reports.
 */
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class InterstitialMediationAdapter<V extends MediationAdapter> {

    public enum State { UNKNOWN, AVAILABLE, NOT_AVAILABLE, ERROR, SHOWN, CLICKED, CLOSED }

    protected final V mAdapter;
    private final Map<String, String> mContextData = new HashMap<>();
    private State mState = State.UNKNOWN;
    private String mError;

    public InterstitialMediationAdapter(V adapter) {
        mAdapter = adapter;
    }

    protected abstract void checkForAds(Context context);

    protected abstract void show(Activity activity);

    public State getState() {
        return mState;
    }

    public String getError() {
        return mError;
    }

    protected Map<String, String> getContextData() {
        return mContextData;
    }

    protected void setAdAvailable() {
        mState = State.AVAILABLE;
    }

    protected void setAdNotAvailable() {
        mState = State.NOT_AVAILABLE;
    }

    protected void setAdError(String error) {
        mState = State.ERROR;
        mError = error;
    }

    protected void interstitialShown() {
        mState = State.SHOWN;
    }

    protected void interstitialClicked() {
        mState = State.CLICKED;
    }

    protected void interstitialClosed() {
        mState = State.CLOSED;
    }

    protected void interstitialError(String error) {
        setAdError(error);
    }
}
