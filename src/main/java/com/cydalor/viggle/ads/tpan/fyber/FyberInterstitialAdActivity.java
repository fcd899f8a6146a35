/*
 * Handles the result of the Fyber interstitial activity. It sends AD_STARTED before launching.
 * When the result comes back, it maps the returned close reason to a failure flag and a clicked
 * flag. It then delays the next interstitial request by one second and closes itself.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.content.Intent;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.jalsafen.util.PerkLogger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FyberInterstitialAdActivity extends FyberAdActivity {

    private static final String LOG_TAG = FyberInterstitialAdActivity.class.getSimpleName();

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.INTERSTITIAL;
    }

    @Override
    protected int getRequestCode() {
        // Matched against the code in onActivityResult, so it must differ from the other Fyber ad
        // activities.
        return 16384;
    }

    @Override
    protected boolean shouldUpdateAdState() {
        return true;
    }

    /**
     * Called when the Fyber activity finishes running.
     * This is invoked from a main thread
     *
     * @param resultCode the result code
     * @param data
     */
    @Override
    protected void processResult(int resultCode, Intent data) {
        // The outcome is reported first; the one-second delay is then stored in FyberSDKInterface
        // for the next interstitial request.
        updateAdFinishedState(resultCode, data);

        //Wait a second before the next Fyber interstitial request is sent
        FyberSDKInterface.INSTANCE.setNextTimeFyberAdRequestShouldBeSent(FyberAdType.INTERSTITIAL, new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(1)));

        //Not more processing required, Let's close this activity
        finish();
    }

    private void updateAdFinishedState(int resultCode, Intent data) {
        // Starts as a failure, so any result code other than RESULT_OK, missing data, or an
        // unlisted close reason is reported as failed and unclicked.
        boolean isFailure = true;
        boolean isAdClicked = false;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("AD_STATUS")) {
                InterstitialAdCloseReason interstitialAdCloseReason = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");

                // Both a click and a close count as a clicked success; for example, a
                // ReasonUserClosedAd result gives failure false and clicked true.
                switch (interstitialAdCloseReason) {
                    case ReasonUserClickedOnAd:
                    case ReasonUserClosedAd:
                        isFailure = false;
                        isAdClicked = true;
                        break;

                    default:
                        break;
                }
            } else {
                PerkLogger.logError(LOG_TAG, "Data returned is not valid when Fyber interstitial ad is closed.");
            }
        }

        onAdFinished(mAdUnit, mAd, isFailure, isAdClicked);
    }
}
