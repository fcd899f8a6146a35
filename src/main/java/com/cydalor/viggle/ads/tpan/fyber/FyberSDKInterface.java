/*
 * Singleton facade over the Fyber SDK that starts the SDK and sends each request for a given
 * FyberAdType to one of four per-type fetchers owned by INSTANCE. init configures the SDK with the
 * app id, the security token and an optional user id, and on its first successful run postpones
 * interstitial and rewarded video requests. fetchAd, hasValidAd, getAdIntent and
 * setNextTimeFyberAdRequestShouldBeSent each switch on the ad type and forward to the matching
 * fetcher, though not every method handles every type. Banners are handed out as views through
 * getBannerAdView and released with destroyBannerAdView.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.tpan.TPANBannerAdCallback;
import com.cydalor.viggle.util.ViggleLog;
import com.fyber.Fyber;
import com.fyber.ads.banners.BannerAdView;
import com.jalsafen.util.PerkLogger;

import java.util.Date;

public class FyberSDKInterface {

    private static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
    private static final String FYBER_SECURITY_TOKEN ="YOUR_FYBER_SECURITY_TOKEN";

    /**
     * Created eagerly when the class loads; the constructor is private, so the logger registration
     * below happens once for this instance.
     */
    public static final FyberSDKInterface INSTANCE = new FyberSDKInterface();

    private FyberSDKInterface(){
        // The logger object is not kept in a field; its constructor alone registers it with
        // FyberLogger and turns SDK logging on.
        new FyberSDKLogger(); // registers itself as the Fyber log listener
    }

    /**
     * Stays true until the first init call that gets past start(), so the start-up delay is
     * applied once and later re-inits do not push requests back again.
     */
    private boolean mIsInitializedFirstTime = true;

    private final FyberBannerAdFetcher mFyberBannerAdFetcher = new FyberBannerAdFetcher();
    private final FyberInterstitialAdFetcher mFyberInterstitialAdFetcher = new FyberInterstitialAdFetcher();
    private final FyberOfferWallAdFetcher mFyberOfferWallAdFetcher = new FyberOfferWallAdFetcher();
    private final FyberRewardedVideoAdFetcher mFyberRewardedVideoAdFetcher = new FyberRewardedVideoAdFetcher();

    /**
     * Any exception from configuring or starting the SDK is caught and logged, so callers never
     * see a failure. Because the flag is flipped after start(), a failed start leaves it true and
     * the next init applies the delay.
     */
    public void init(Activity aActivity, String aUserId) {
        try {
            Fyber.SdkConfigurator lSdkConfigurator = Fyber.with(FYBER_APP_ID, aActivity)
                    .withSecurityToken(FYBER_SECURITY_TOKEN);

            // A null or empty user id leaves the SDK configured without a user id.
            if (!TextUtils.isEmpty(aUserId)) {
                lSdkConfigurator = lSdkConfigurator.withUserId(aUserId);
            }

            lSdkConfigurator.start().notifyUserOnCompletion(false);

            // On first initialization, delay the interstitial and rewarded video ad requests by 5 seconds
            if (mIsInitializedFirstTime) {
                mIsInitializedFirstTime = false;
                // For init at time T ms, both fetchers may send their next request only at T +
                // 5000 ms; the banner and offer wall fetchers get no such delay.
                mFyberInterstitialAdFetcher.setNextTimeFyberAdRequestShouldBeSent(new Date(new Date().getTime() + 5 * 1000));
                mFyberRewardedVideoAdFetcher.setNextTimeFyberAdRequestShouldBeSent(new Date(new Date().getTime() + 5 * 1000));
            }

        } catch (Exception ex) {
            ViggleLog.logErrorWithCause("FyberSDKInterface", "Unable to initialize Fyber SDK. Reason:", ex);
        }
    }

    /**
     * Attempts to fetch an ad of the type specified, the callback is notified whether
     * the ad is available or not
     */
    public void fetchAd(Context aContext, FyberAdType aAdType, OnFyberAdAvailableCallback aCallback) {
        // A type with no case here does nothing, and the callback is never called.
        switch (aAdType) {
            case BANNER:
                mFyberBannerAdFetcher.fetchAd(aContext, aCallback);
                break;
            case INTERSTITIAL:
                mFyberInterstitialAdFetcher.fetchAd(aContext, aCallback);
                break;
            case OFFER_WALL:
                mFyberOfferWallAdFetcher.fetchAd(aContext, aCallback);
                break;
            case REWARDED_VIDEO:
                mFyberRewardedVideoAdFetcher.fetchAd(aContext, aCallback);
                break;
        }
    }

    /**
     * When the fetcher has no view, the failure is reported with a null view and null is returned.
     * Otherwise the ad unit, ad and callback are stored on the banner fetcher before its view is
     * returned.
     */
    public View getBannerAdView(AdUnit aAdUnit, AdModel aAd, TPANBannerAdCallback aCallback) {
        BannerAdView lBannerAdView = mFyberBannerAdFetcher.getAdView();

        if (lBannerAdView == null) {
            PerkLogger.d("FyberSDKInterface", "Not showing banner ad because banner ad is not valid any more even though we have received a valid ad response before.");
            aCallback.onBannerAdLoadFailed(null, aAdUnit, aAd);
            return null;
        } else {
            mFyberBannerAdFetcher.setAdDetails(aAdUnit, aAd, aCallback);

            return lBannerAdView;
        }
    }

    /**
     * Call this to determine whether a valid ad has been fetched for the fyber ad type specified
     */
    public boolean hasValidAd(FyberAdType aAdType) {
        // OFFER_WALL has no case here, so it falls to default, is logged and reports false.
        switch (aAdType) {
            case BANNER:
                return mFyberBannerAdFetcher.hasValidAd();
            case INTERSTITIAL:
                return mFyberInterstitialAdFetcher.hasValidAd();
            case REWARDED_VIDEO:
                return mFyberRewardedVideoAdFetcher.hasValidAd();
            default:
                ViggleLog.logError("FyberSDKInterface", "Fyber Ad type is not yet supported: " + aAdType);
                return false;
        }
    }

    /**
     * BANNER falls to default and gets null, since banners are handed out as views by
     * getBannerAdView instead.
     */
    Intent getAdIntent(FyberAdType aAdType) {
        switch (aAdType) {
            case INTERSTITIAL:
                return mFyberInterstitialAdFetcher.getAdIntent();
            case REWARDED_VIDEO:
                return mFyberRewardedVideoAdFetcher.getAdIntent();
            case OFFER_WALL:
                return mFyberOfferWallAdFetcher.getAdIntent();
            default:
                return null;
        }
    }

    /**
     * Only rewarded video and interstitial requests can be rescheduled; any other type is ignored
     * without a log.
     */
    void setNextTimeFyberAdRequestShouldBeSent(FyberAdType aAdType, Date aNextTime) {
        switch (aAdType) {
            case REWARDED_VIDEO:
                mFyberRewardedVideoAdFetcher.setNextTimeFyberAdRequestShouldBeSent(aNextTime);
                break;
            case INTERSTITIAL:
                mFyberInterstitialAdFetcher.setNextTimeFyberAdRequestShouldBeSent(aNextTime);
                break;
        }
    }

    public void destroyBannerAdView(View aBannerAdView) {
        // instanceof is also false for null, so a null view is logged and ignored.
        if (!(aBannerAdView instanceof BannerAdView)) {
            ViggleLog.logError("FyberSDKInterface", "View passed is not a banner ad view");
            return;
        }
        BannerAdView lFyberBannerAdView = (BannerAdView) aBannerAdView;
        lFyberBannerAdView.destroy();
    }
}
