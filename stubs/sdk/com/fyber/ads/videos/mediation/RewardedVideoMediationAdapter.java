/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's rewarded video
 * adapter; it keeps the video state the network reports.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;

public abstract class RewardedVideoMediationAdapter<V extends MediationAdapter> {

    public enum VideoEvent { NONE, STARTED, PLAYED, CLOSED, ERROR }

    protected final V mAdapter;
    private TPNVideoValidationResult mValidationResult;
    private VideoEvent mLastEvent = VideoEvent.NONE;
    private boolean mVideoPlayed;

    public RewardedVideoMediationAdapter(V adapter) {
        mAdapter = adapter;
    }

    public abstract void videosAvailable(Context context);

    public abstract void startVideo(Activity activity);

    public TPNVideoValidationResult getValidationResult() {
        return mValidationResult;
    }

    public VideoEvent getLastEvent() {
        return mLastEvent;
    }

    protected void sendValidationEvent(TPNVideoValidationResult result) {
        mValidationResult = result;
    }

    protected void notifyVideoStarted() {
        mVideoPlayed = false;
        mLastEvent = VideoEvent.STARTED;
    }

    protected void setVideoPlayed() {
        mVideoPlayed = true;
        mLastEvent = VideoEvent.PLAYED;
    }

    protected void notifyCloseEngagement() {
        mLastEvent = VideoEvent.CLOSED;
    }

    protected void notifyVideoError() {
        mLastEvent = VideoEvent.ERROR;
    }
}
