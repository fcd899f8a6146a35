/*
 * Stand-in for the LoopMe SDK, which no package registry serves. A load never fills: the listener hears
 * onLoopMeInterstitialLoadFail("No ads found") on the main thread, so the ad is never ready.
 */
package com.loopme;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.loopme.common.LoopMeError;

public class LoopMeInterstitial {

    public interface Listener {
        void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialLoadFail(LoopMeInterstitial interstitial, LoopMeError error);

        void onLoopMeInterstitialShow(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialHide(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialClicked(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialLeaveApp(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialExpired(LoopMeInterstitial interstitial);

        void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial interstitial);
    }

    private Listener mListener;
    private boolean mReady;

    private LoopMeInterstitial() {
    }

    public static LoopMeInterstitial getInstance(String appKey, Activity activity) {
        return new LoopMeInterstitial();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void load(IntegrationType integrationType) {
        mReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoopMeInterstitialLoadFail(LoopMeInterstitial.this, new LoopMeError("No ads found"));
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** Shows nothing unless an ad is ready, which never happens here. */
    public void show() {
        if (mReady && mListener != null) {
            mListener.onLoopMeInterstitialShow(this);
        }
    }
}
