/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a network's banner adapter; the
 * answers the network gives go nowhere.
 */
package com.fyber.ads.banners.mediation;

import android.content.Context;

import com.fyber.ads.banners.BannerSize;
import com.fyber.mediation.MediationAdapter;

import java.util.List;

public abstract class BannerMediationAdapter<V extends MediationAdapter> {

    public BannerMediationAdapter(V adapter) {
    }

    protected abstract boolean checkForAds(Context context, List<BannerSize> possibleSizes);

    protected void setAdAvailable(BannerWrapper bannerWrapper) {
    }

    protected void setAdNotAvailable() {
    }

    protected void setAdError(String error) {
    }
}
