/*
 * Loads and shows interstitial ads for the mediation framework through the SDK's interstitial
 * view. checkForAds posts a task to the main thread that builds a new view with the interstitial
 * app ID, targeting from the main adapter and optional keywords. The task stores that view in
 * mInterstitialView and starts loading. Listener callbacks then report availability, showing,
 * clicks and dismissal back to the framework. show acts only on the most recently created view, so
 * it needs a load that has reached the ready state.
 */
package com.fyber.mediation.inneractive.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inneractive.InneractiveMediationAdapter;
import com.fyber.utils.StringUtils;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

import java.util.Map;

public class InneractiveInterstitialMediationAdapter extends InterstitialMediationAdapter<InneractiveMediationAdapter>
        implements InneractiveInterstitialView.InneractiveInterstitialAdListener {

    private InneractiveMediationAdapter mainAdapter;
    /**
     * Replaced on each check for ads. It stays null until the first posted task has run.
     */
    private InneractiveInterstitialView mInterstitialView;
    private Map<String, Object> configs;
    private Handler handler;

    public InneractiveInterstitialMediationAdapter(InneractiveMediationAdapter adapter, Map<String, Object> configs) {
        super(adapter);
        this.mainAdapter = adapter;
        this.configs = configs;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void checkForAds(Context context) {
        // Nothing is returned here; the result arrives later through the loaded or failed
        // callbacks.
        handler.post(new CheckForAdsRunnable(context));
    }

    @Override
    protected void show(Activity activity) {
        // Shows only if a view exists and the SDK reports it ready. Calling show before any load,
        // or before loading has finished, reports an interstitial error instead.
        if ((mInterstitialView != null) && mInterstitialView.isReady()) {
            mInterstitialView.showAd();
        } else{
            interstitialError("Ad is not ready yet");
        }
    }

    class CheckForAdsRunnable implements Runnable {
        Context context;

        CheckForAdsRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String idForSdk = MediationAdapter.getConfiguration(configs, "intAppId", String.class);
            mInterstitialView = new InneractiveInterstitialView(context, idForSdk);
            mInterstitialView.setInterstitialAdListener(InneractiveInterstitialMediationAdapter.this);
            mInterstitialView.setUserParams(mainAdapter.getInneractiveUserConfig());
            String keywords = getKeywords();
            if (StringUtils.notNullNorEmpty(keywords)){
                mInterstitialView.setKeywords(keywords);
            }

            mInterstitialView.loadAd();
        }
    }

    private String getKeywords() {
        return MediationAdapter.getConfiguration(configs, "keywords", String.class);
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView view) {
        setAdAvailable();
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode) {
        // NO_FILL is reported as no ad available; every other code becomes an ad error carrying
        // the code's text.
        if (InneractiveErrorCode.NO_FILL == errorCode) {
            setAdNotAvailable();
        } else {
            setAdError("Inneractive ad error: " + errorCode.toString());
        }
    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView view) {
        interstitialShown();
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView view) {
        interstitialClicked();
    }

    @Override
    public void inneractiveInterstitialDismissed(InneractiveInterstitialView view) {
        // Dismissal of the view is what the framework receives as the interstitial closing.
        interstitialClosed();
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView adView) {

    }

    @Override
    public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view) {

    }
}
