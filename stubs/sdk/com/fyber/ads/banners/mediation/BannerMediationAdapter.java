/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's banner adapter; it
 * keeps the last answer the network gave.
 */
package com.fyber.ads.banners.mediation;

import android.content.Context;

import com.fyber.ads.banners.BannerSize;
import com.fyber.mediation.MediationAdapter;

import java.util.List;

public abstract class BannerMediationAdapter<V extends MediationAdapter> {

    protected final V mAdapter;
    private BannerWrapper mBannerWrapper;
    private String mError;

    public BannerMediationAdapter(V adapter) {
        mAdapter = adapter;
    }

    protected abstract boolean checkForAds(Context context, List<BannerSize> possibleSizes);

    public BannerWrapper getBannerWrapper() {
        return mBannerWrapper;
    }

    public String getError() {
        return mError;
    }

    protected void setAdAvailable(BannerWrapper bannerWrapper) {
        mBannerWrapper = bannerWrapper;
        mError = null;
    }

    protected void setAdNotAvailable() {
        mBannerWrapper = null;
        mError = null;
    }

    protected void setAdError(String error) {
        mBannerWrapper = null;
        mError = error;
    }
}
