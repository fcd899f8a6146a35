/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester {

    private RewardedVideoRequester(RequestCallback callback) {
        super(callback);
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /**
     * The flag is ignored in this stub, unlike Fyber's requester, which uses it to decide whether
     * to tell the user when the video completes.
     */
    public RewardedVideoRequester notifyUserOnCompletion(boolean notify) {
        return this;
    }

    @Override
    protected AdFormat getAdFormat() {
        return AdFormat.REWARDED_VIDEO;
    }
}
