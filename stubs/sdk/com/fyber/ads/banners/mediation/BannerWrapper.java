/*
 * Stand-in for the Fyber SDK, which no package registry serves. A mediated network's banner view; the
 * events it reports go nowhere.
 */
package com.fyber.ads.banners.mediation;

import android.view.View;

public abstract class BannerWrapper {

    public abstract View getView();

    public abstract void destroy();

    protected void onBannerLoaded() {
    }

    protected void onBannerError(String message) {
    }

    protected void onBannerLeftApplication() {
    }

    protected void onBannerClick() {
    }
}
