/*
 * Stand-in for the Fyber SDK, which no package registry serves. A load never fills: the listener hears
 * onAdError (no fill) on the main thread.
 */
package com.fyber.ads.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends FrameLayout {

    private final List<NetworkBannerSize> mNetworkSizes = new ArrayList<>();
    private BannerAdListener mListener;
    private boolean mDestroyed;

    public BannerAdView(Activity activity) {
        super(activity);
    }

    public BannerAdView withListener(BannerAdListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The sizes added here only end up in the name of the BannerAd that load fails with; this stub
     * asks no network for a banner of any size.
     */
    public BannerAdView withNetworkSize(NetworkBannerSize networkSize) {
        mNetworkSizes.add(networkSize);
        return this;
    }

    public void load() {
        final BannerAd ad = new BannerAd("banner " + mNetworkSizes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onAdError(ad, "No fill");
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        removeAllViews();
    }
}
