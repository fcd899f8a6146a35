/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's rewarded video
 * adapter; the video state the network reports goes nowhere.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;

public abstract class RewardedVideoMediationAdapter<V extends MediationAdapter> {

    public RewardedVideoMediationAdapter(V adapter) {
    }

    public abstract void videosAvailable(Context context);

    public abstract void startVideo(Activity activity);

    protected void sendValidationEvent(TPNVideoValidationResult result) {
    }

    protected void notifyVideoStarted() {
    }

    protected void setVideoPlayed() {
    }

    protected void notifyCloseEngagement() {
    }

    protected void notifyVideoError() {
    }
}
