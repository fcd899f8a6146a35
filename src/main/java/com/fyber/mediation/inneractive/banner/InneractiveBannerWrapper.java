/*
 * Wraps a loaded SDK banner view for the mediation framework, exposing it as the view to display
 * and forwarding destroy to it. The constructor makes the wrapper the view's listener. Load,
 * error, click and leave-app events from the view are then reported through BannerWrapper's
 * callbacks, while collapse, expand, resize and browser-dismiss events are ignored.
 */
package com.fyber.mediation.inneractive.banner;

import android.view.View;

import com.fyber.ads.banners.mediation.BannerWrapper;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

class InneractiveBannerWrapper extends BannerWrapper implements InneractiveAdView.InneractiveBannerAdListener {

    private InneractiveAdView mBanner;

    InneractiveBannerWrapper(InneractiveAdView banner) {
        mBanner = banner;
        mBanner.setBannerAdListener(this);
    }

    @Override
    public View getView() {
        return mBanner;
    }

    @Override
    public void destroy() {
        mBanner.destroy();
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView adView) {
        onBannerLoaded();
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode) {
        // The error code's text becomes the message passed to the framework.
        onBannerError(errorCode.toString());
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView adView) {
        // Opening an external app is reported as the user leaving the application.
        onBannerLeftApplication();
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView adView) {
        onBannerClick();
    }

    @Override
    public void inneractiveBannerCollapsed(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveBannerExpanded(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveBannerResized(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView adView) {

    }
}
