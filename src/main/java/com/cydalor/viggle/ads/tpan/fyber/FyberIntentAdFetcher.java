/*
 * Turns Fyber's RequestCallback results into the base fetcher's notifications and keeps the
 * returned ad intent. An ad counts as available only while that intent is held. getAdIntent hands
 * it out once and clears it, so a fresh request is needed before each showing.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.content.Intent;

import com.cydalor.viggle.util.ViggleLog;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

abstract class FyberIntentAdFetcher extends FyberAdFetcher implements RequestCallback {
    private Intent mAdIntent = null;

    /**
     * Hands the intent out only once: a second call returns null until onAdAvailable stores a new
     * intent.
     */
    Intent getAdIntent() {
        Intent adIntent = mAdIntent;
        mAdIntent = null;

        return adIntent;
    }

    @Override
    public boolean hasValidAd() {
        return mAdIntent != null;
    }

    @Override
    public void onAdAvailable(Intent intent) {
        ViggleLog.d("FyberIntentAdFetcher", "Ad is available with intent:" + intent);

        mAdIntent = intent;

        onAdAvailable();
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        ViggleLog.d("FyberIntentAdFetcher", "Currently no ads are available for playing");
        onAdNotAvailable();
    }

    @Override
    public void onRequestError(RequestError requestError) {
        ViggleLog.d("FyberIntentAdFetcher", "Error while fetching Fyber Ad. Reason:" + requestError.getDescription());
        onAdNotAvailable();
    }

    /**
     * Covers both "no ad" and a request error by dropping any old intent and cancelling the base
     * fetcher's timers at once.
     */
    private void onAdNotAvailable() {
        mAdIntent = null;

        onAdNotAvailable(true);
    }
}
