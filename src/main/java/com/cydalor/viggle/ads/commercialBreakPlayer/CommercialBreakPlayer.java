package com.cydalor.viggle.ads.commercialBreakPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

public class CommercialBreakPlayer {
    private static final String LOG_TAG = CommercialBreakPlayer.class.getSimpleName();

    public static final CommercialBreakPlayer INSTANCE = new CommercialBreakPlayer();

    //Only keep reference of one callback per Ad unit. If app requests for playing ads for same
    // Ad unit before getting callback, we will override the callback.
    private Map<AdUnit, ViggleWeakReference<CommercialBreakPlayerCallback>> mCommercialBreakPlayerCallbackRefs = null;

    private CommercialBreakPlayer() {
        //to make sure that only one instance is generated.
    }

    /**
     * Clear all the data stored in memory
     *
     *  Note: calling some of methods like  {@link #onAdFinished} after this method
     *        will trigger log error statements.
     */
    public void clearData() {
        // Safe to call repeatedly; a null map is left as is.
        if (mCommercialBreakPlayerCallbackRefs != null) {
            mCommercialBreakPlayerCallbackRefs.clear();
            mCommercialBreakPlayerCallbackRefs = null;
        }
    }

    /**
     * Handles the result returned by the ad activity.
     *
     * @param adUnit AdUnit for which Ad is finished
     * @param adResult Intent that contains information about how many Ads were played and downloaded
     */
    public void onAdFinished(AdUnit adUnit, Intent adResult) {
        // Missing extras are only logged. Processing goes on, and each absent count reads as 0.
        if (!adResult.hasExtra("ads_to_play_total") || !adResult.hasExtra("ads_downloaded")
                || !adResult.hasExtra("ads_started") || !adResult.hasExtra("ads_finished")) {
            ViggleLog.logError(LOG_TAG, "Invalid type of result is received from the Ad activity");
        }

        int adPlayingTotal =  adResult.getIntExtra("ads_to_play_total", 0);
        int adDownloaded = adResult.getIntExtra("ads_downloaded", 0);
        int adStarted = adResult.getIntExtra("ads_started", 0);
        int adFinished = adResult.getIntExtra("ads_finished", 0);

        // Passing true removes the entry, so the final result reaches the callback at most once
        // per play. Later state updates for this unit find no callback.
        CommercialBreakPlayerCallback callback = getCommercialBreakPlayerCallback(adUnit, true);
        if (callback != null) {
            // When no ad was downloaded, the callback gets onCommercialBreakPlayerStarted with
            // started false instead of a finished call. A result missing every extra lands
            // here too.
            if (adDownloaded == 0) {
                callback.onCommercialBreakPlayerStarted(adUnit, false);
            } else {
                callback.onCommercialBreakPlayerFinished(adUnit, adPlayingTotal, adDownloaded, adStarted, adFinished);
            }
        }
    }

    /**
     * Use the callback to get the updates on the commercial break player
     * @param activity Activity that starts the commercial break player
     * @param adUnit AdUnit for commercial break
     * @param totalAdsToPlay Total number of ads to be played
     * @param requestCode Request code passed to {@link android.app.Activity#startActivityForResult}.
     * @param additionalParameters Additional parameters to be passed
     * @param playerCallback A callback that will receive updates on the commercial break player
     */
    public void playCommercialBreakAds(FragmentActivity activity, AdUnit adUnit, int totalAdsToPlay, int requestCode,
                                       Map<String, String> additionalParameters, CommercialBreakPlayerCallback playerCallback) {
        Intent startActivityIntent = new Intent(activity, CommercialBreakPlayerActivity.class);

        // The map is created lazily because clearData sets it back to null.
        if (mCommercialBreakPlayerCallbackRefs == null) {
            mCommercialBreakPlayerCallbackRefs = new HashMap<AdUnit, ViggleWeakReference<CommercialBreakPlayerCallback>> ();
        }
        ViggleWeakReference<CommercialBreakPlayerCallback> callbackRef = mCommercialBreakPlayerCallbackRefs.get(adUnit);
        // Only one callback is kept per ad unit. The earlier callback is cleared, so it gets no
        // further updates.
        if (callbackRef != null) {
            ViggleLog.logError(LOG_TAG, "We still have commercial player callback even though user has requested for playing Ad again.");
            callbackRef.clear();
        }
        mCommercialBreakPlayerCallbackRefs.put(adUnit, new ViggleWeakReference<CommercialBreakPlayerCallback>(playerCallback));

        startActivityIntent.putExtra("ad_unit", adUnit);
        startActivityIntent.putExtra("ads_to_play_total", totalAdsToPlay);
        // A null or empty map adds no "additional_parameters" extra at all.
        if (additionalParameters != null && !additionalParameters.isEmpty()) {
            Bundle parametersBundle = new Bundle();
            for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
                parametersBundle.putString(entry.getKey(), entry.getValue());
            }
            startActivityIntent.putExtra("additional_parameters", parametersBundle);
        }

        activity.startActivityForResult(startActivityIntent, requestCode);
    }

    void updateCommercialBreakPlayerState(AdUnit adUnit, AdModel.AdState adState, int adIndex, boolean isSuccessful) {
        // Passing false keeps the entry, so every start and finish update for this play reaches
        // the same callback.
        CommercialBreakPlayerCallback callback = getCommercialBreakPlayerCallback(adUnit, false);
        if (callback == null) {
            return;
        }

        // The first ad's start is reported as the player starting, not as an ad start. Index 0
        // with AD_FINISHED still goes to onCommercialBreakAdFinished.
        if ((adIndex == 0) && (AdModel.AdState.AD_STARTED == adState)) {
            callback.onCommercialBreakPlayerStarted(adUnit, isSuccessful);
        } else {
            switch (adState) {
                case AD_STARTED:
                    callback.onCommercialBreakAdStarted(adUnit, adIndex, isSuccessful);
                    break;
                case AD_FINISHED:
                    callback.onCommercialBreakAdFinished(adUnit, adIndex, isSuccessful);
                    break;
                // Any other ad state is ignored.
                default:
                    break;
            }
        }
    }

    // Returns the callback saved for the ad unit; removes it from the map when removeCallback is set
    private CommercialBreakPlayerCallback getCommercialBreakPlayerCallback(AdUnit adUnit, boolean removeCallback) {
        // This is null before any play request or after clearData, so such calls only log and
        // return null.
        if (mCommercialBreakPlayerCallbackRefs == null) {
            ViggleLog.logError(LOG_TAG, "We don't have any commercial break player callbacks saved in the map.");
            return null;
        }

        ViggleWeakReference<CommercialBreakPlayerCallback> callbackRef = removeCallback ?
                mCommercialBreakPlayerCallbackRefs.remove(adUnit) : mCommercialBreakPlayerCallbackRefs.get(adUnit);
        if (callbackRef == null) {
            ViggleLog.logError(LOG_TAG, "We don't have valid commercial break player callback saved for the ad unit.");
            return null;
        }

        CommercialBreakPlayerCallback callback = removeCallback ?
                callbackRef.remove() : callbackRef.get();
        // This is null when the reference no longer holds a callback.
        if (callback == null) {
            ViggleLog.logError(LOG_TAG, "Commercial break player callback saved for the ad unit is not valid any more.");
            return null;
        }

        return callback;
    }
}
