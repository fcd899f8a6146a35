/*
 * Stand-in for the Inneractive SDK, which no package registry serves. A load never fills: the listener hears
 * inneractiveBannerFailed(NO_FILL) on the main thread.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InneractiveAdView extends FrameLayout {

    public enum AdType { Banner, Rectangle }

    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView adView);

        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveBannerClicked(InneractiveAdView adView);

        void inneractiveBannerCollapsed(InneractiveAdView adView);

        void inneractiveBannerExpanded(InneractiveAdView adView);

        void inneractiveBannerResized(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private InneractiveBannerAdListener mListener;
    private boolean mDestroyed;

    /**
     * The app id and ad type are ignored, unlike the Inneractive SDK, which requests ads for them.
     */
    public InneractiveAdView(Context context, String appId, AdType adType) {
        super(context);
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        mListener = listener;
    }

    /**
     * User parameters and keywords are dropped here rather than sent as targeting with a request.
     */
    public void setUserParams(InneractiveUserConfig userConfig) {
    }

    public void setKeywords(String keywords) {
    }

    /**
     * The refresh interval is ignored; since no ad ever loads, nothing refreshes.
     */
    public void setRefreshInterval(int seconds) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
