/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's interstitial adapter;
 * the ad state the network reports goes nowhere.
 */
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class InterstitialMediationAdapter<V extends MediationAdapter> {

    private final Map<String, String> mContextData = new HashMap<>();

    public InterstitialMediationAdapter(V adapter) {
    }

    protected abstract void checkForAds(Context context);

    protected abstract void show(Activity activity);

    protected Map<String, String> getContextData() {
        return mContextData;
    }

    protected void setAdAvailable() {
    }

    protected void setAdNotAvailable() {
    }

    protected void setAdError(String error) {
    }

    protected void interstitialShown() {
    }

    protected void interstitialClicked() {
    }

    protected void interstitialClosed() {
    }

    protected void interstitialError(String error) {
    }
}
