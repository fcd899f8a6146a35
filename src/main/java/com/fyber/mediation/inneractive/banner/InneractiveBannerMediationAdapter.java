/*
 * Loads banner ads for the mediation framework through the SDK's ad view. checkForAds posts a task
 * to the main thread and returns true at once. That task picks an ad type from the requested
 * sizes, builds a new ad view with the banner app ID, targeting from the main adapter and optional
 * keywords, and starts loading. This adapter is the view's listener only until the first result: a
 * successful load hands the view to InneractiveBannerWrapper, which registers itself as listener,
 * while a failure is reported as no fill or as an error.
 */
package com.fyber.mediation.inneractive.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inneractive.InneractiveMediationAdapter;
import com.fyber.utils.StringUtils;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

import java.util.List;
import java.util.Map;

public class InneractiveBannerMediationAdapter extends BannerMediationAdapter<InneractiveMediationAdapter>
        implements InneractiveAdView.InneractiveBannerAdListener {

    private InneractiveMediationAdapter mainAdapter;
    private Map<String, Object> configs;
    private Handler handler;

    public InneractiveBannerMediationAdapter(InneractiveMediationAdapter adapter, Map<String, Object> configs) {
        super(adapter);
        this.mainAdapter = adapter;
        this.configs = configs;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected boolean checkForAds(Context context, List<BannerSize> possibleSizes) {
        // Returning true only means the request was queued; availability is reported later through
        // the listener callbacks.
        handler.post(new CheckForAdsRunnable(context, possibleSizes));
        return true;
    }

    class CheckForAdsRunnable implements Runnable {
        Context context;
        List<BannerSize> bannerSizes;

        CheckForAdsRunnable(Context context, List<BannerSize> bannerSizes) {
            this.context = context;
            this.bannerSizes = bannerSizes;
        }

        @Override
        public void run() {
            InneractiveAdView.AdType adType = getBannerSize(bannerSizes);
            String idForSdk = MediationAdapter.getConfiguration(configs, "bannerAppId", String.class);

            // A new ad view is created on every check, so earlier views are not reused.
            InneractiveAdView adView = new InneractiveAdView(context, idForSdk, adType);
            adView.setBannerAdListener(InneractiveBannerMediationAdapter.this);
            // Targeting comes from the main adapter's shared config, rebuilt for each request.
            adView.setUserParams(mainAdapter.getInneractiveUserConfig());
            String keywords = getKeywords();
            if (StringUtils.notNullNorEmpty(keywords)){
                adView.setKeywords(keywords);
            }

            adView.setRefreshInterval(25);
            adView.loadAd();
        }
    }

    private String getKeywords() {
        return MediationAdapter.getConfiguration(configs, "keywords", String.class);
    }

    /**
     * The first size in list order that matches decides: 320x50 gives Banner and 300x250 gives
     * Rectangle. For [300x250, 320x50] the result is Rectangle. An empty list, or one with no
     * match, falls back to Banner.
     */
    private InneractiveAdView.AdType getBannerSize(List<BannerSize> possibleSizes) {
        for (BannerSize bannerSize : possibleSizes) {
            if (bannerSize.equals(BannerSize.FIXED_SIZE_320_50)) {
                return InneractiveAdView.AdType.Banner;
            } else if ((bannerSize.getWidth() == 300) && (bannerSize.getHeight() == 250)) {
                return InneractiveAdView.AdType.Rectangle;
            }
        }

        return InneractiveAdView.AdType.Banner;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView adView) {
        // The wrapper takes over as the view's listener in its constructor, so events after
        // loading are handled there rather than here.
        setAdAvailable(new InneractiveBannerWrapper(adView));
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode) {
        // Only NO_FILL counts as no ad; any other code becomes an error whose message includes the
        // code's text.
        if (InneractiveErrorCode.NO_FILL == errorCode){
            setAdNotAvailable();
        } else {
            setAdError("Inneractive Banner Error: " + errorCode.toString());
        }
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView adView) {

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
