package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.content.Intent;

public class FyberOfferWallAdActivity extends FyberAdActivity {

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.OFFER_WALL;
    }

    @Override
    protected int getRequestCode() {
        return 32768;
    }

    @Override
    protected boolean shouldUpdateAdState() {
        // No start state is sent, because mAd and mAdUnit stay null for the offer wall.
        return false;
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
        updateAdFinishedState(resultCode);

        //Not more processing required, Let's close this activity
        finish();
    }

    /**
     * Any OK result counts as success with a click; anything else counts as failure.
     */
    private void updateAdFinishedState(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            onAdFinished(mAdUnit, mAd, true, false);
        } else {
            onAdFinished(mAdUnit, mAd, false, true);
        }
    }
}
