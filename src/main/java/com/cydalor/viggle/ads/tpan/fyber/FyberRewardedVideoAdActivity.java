package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.content.Intent;

import com.jalsafen.util.PerkLogger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FyberRewardedVideoAdActivity extends FyberAdActivity {

    private static final String LOG_TAG = FyberRewardedVideoAdActivity.class.getSimpleName();

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.REWARDED_VIDEO;
    }

    @Override
    protected int getRequestCode() {
        return 8192;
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
        // As with interstitials, the next rewarded video fetch waits until 1000 ms after close.
        updateAdFinishedState(resultCode, data);

        //Wait a second before the next Fyber rewarded video request is sent
        FyberSDKInterface.INSTANCE.setNextTimeFyberAdRequestShouldBeSent(FyberAdType.REWARDED_VIDEO, new Date(new Date().getTime() + TimeUnit.SECONDS.toMillis(1)));

        //Not more processing required, Let's close this activity
        finish();
    }

    private void updateAdFinishedState(int resultCode, Intent data) {
        // Anything but OK is a failure with no click.
        if (resultCode != Activity.RESULT_OK) {
            onAdFinished(mAdUnit, mAd, true, false);
            return;
        }

        // A missing status can't show the video played, so it is counted as a failure.
        if (data == null || !data.hasExtra("ENGAGEMENT_STATUS")) {
            PerkLogger.logError(LOG_TAG, "Data returned is not valid when Fyber interstitial ad is closed.");

            //we are not sure, it is failure, let's call it failure
            onAdFinished(mAdUnit, mAd, true, false);
            return;
        }

        String videoResult = data.getStringExtra("ENGAGEMENT_STATUS");
        boolean isAdFailure = false;
        boolean isAdClicked = false;

        // Only CLOSE_FINISHED counts as a click. CLOSE_ABORTED is neither a failure nor a click,
        // while ERROR and unknown values are failures.
        switch (videoResult) {
            case "CLOSE_ABORTED":
                //user surely shouldn't receive the reward, let's not call it failure
                break;
            case "CLOSE_FINISHED":
                //user should receive the reward, let's not call it failure
                isAdClicked = true;
                break;
            case "ERROR":
                // we don't know what happened, lets say a failure.
                isAdFailure = true;
                break;
            default:
                // we don't know what happened, lets say a failure.
                isAdFailure = true;
                break;
        }

        onAdFinished(mAdUnit, mAd, isAdFailure, isAdClicked);
    }
}
