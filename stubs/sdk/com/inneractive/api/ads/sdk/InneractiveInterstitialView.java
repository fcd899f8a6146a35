/*
 * Stand-in for the Inneractive SDK, which no package registry serves. A load never fills: the listener hears
 * inneractiveInterstitialFailed(NO_FILL) on the main thread, so the ad is never ready.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
    }

    private InneractiveInterstitialAdListener mListener;
    private boolean mReady;

    /**
     * The context and app id are ignored, unlike the Inneractive SDK, which uses the app id to
     * request interstitials.
     */
    public InneractiveInterstitialView(Context context, String appId) {
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * User parameters and keywords are dropped here rather than sent as targeting with a request.
     */
    public void setUserParams(InneractiveUserConfig userConfig) {
    }

    public void setKeywords(String keywords) {
    }

    public void loadAd() {
        mReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, InneractiveErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** Shows nothing unless an ad is ready, which never happens here. */
    public void showAd() {
        if (mReady && mListener != null) {
            mListener.inneractiveInterstitialShown(this);
        }
    }
}
