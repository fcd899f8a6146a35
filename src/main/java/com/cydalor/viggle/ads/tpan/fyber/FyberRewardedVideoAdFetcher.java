/*
 * Requests a Fyber rewarded video with pub0 "no_points" and notifyUserOnCompletion false; the
 * resulting intent arrives through the inherited callbacks.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;

import com.fyber.requesters.RewardedVideoRequester;

public class FyberRewardedVideoAdFetcher extends FyberIntentAdFetcher {

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.REWARDED_VIDEO;
    }

    @Override
    protected boolean sendAdRequest(Activity parentActivity) {
        RewardedVideoRequester.create(this)
                .notifyUserOnCompletion(false).addParameter("pub0", "no_points")
                .request(parentActivity);

        return true;
    }
}
