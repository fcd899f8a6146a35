/*
 * Stand-in for the Fyber SDK, which no package registry serves. It keeps one LoopMe interstitial per
 * app key.
 */
package com.fyber.mediation.loopme.utils;

import android.app.Activity;

import com.loopme.LoopMeInterstitial;

import java.util.HashMap;
import java.util.Map;

public class LoopMeHelper {
    private static final Map<String, LoopMeInterstitial> sInterstitials = new HashMap<>();

    public static synchronized LoopMeInterstitial uniqueInterstitialInstance(Activity activity, String appKey) {
        if (activity == null || appKey == null || appKey.isEmpty()) {
            return null;
        }
        LoopMeInterstitial interstitial = sInterstitials.get(appKey);
        if (interstitial == null) {
            interstitial = LoopMeInterstitial.getInstance(appKey, activity);
            sInterstitials.put(appKey, interstitial);
        }
        return interstitial;
    }
}
