/*
 * Turns an ad request either into a TPAN download followed by the ad request, or into the ad
 * request directly. The public downloadAd validates the context and callback and resolves the TPAN
 * category. If that category's TPAN ads are not all present, it starts their download with a
 * TPANAdDownloadedListener that resumes the request once they arrive. The private downloadAd
 * answers waterfall units at once on the main thread and sends every other unit to a DFPAdLoader
 * kept per ad unit in mAdLoaders.
 */
package com.cydalor.viggle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalor.viggle.ads.dfp.DFPAdLoader;
import com.cydalor.viggle.ads.tpan.OnTPANCategoryAdsDownloadedListener;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.HashMap;
import java.util.Map;

/**
 * AdDownloader is responsible for downloading advertisements using different library (DoubleClick/TPAN) based on the {@link AdUnit}.
 */

class AdDownloader {

    private static final String LOG_TAG             = "AdDownloader";

    /**
     * Created lazily on the first DFP request and set back to null by clearAdLoaders; one loader
     * per ad unit is reused across requests.
     */
    private Map<AdUnit, DFPAdLoader> mAdLoaders     = null;

    @AnonymousClassAnnotation
    private class TPANAdDownloadedListener implements OnTPANCategoryAdsDownloadedListener {

        private final AdUnit                                mAdUnit;
        private final ViggleWeakReference<Context>          mContextRef;
        private final ViggleWeakReference<AdLoadedCallback> mAdLoadedCallbackRef;
        private final Map<String, String>                   mAdditionalCustomTargetingParameters;

        TPANAdDownloadedListener(Context context, AdUnit adUnit, AdLoadedCallback adLoadedCallback, Map<String, String> additionalCustomTargetingParameters) {
            mContextRef                             = new ViggleWeakReference<Context>(context);
            mAdUnit                                 = adUnit;
            mAdLoadedCallbackRef                    = new ViggleWeakReference<AdLoadedCallback>(adLoadedCallback);
            mAdditionalCustomTargetingParameters    = additionalCustomTargetingParameters;
        }

        @Override
        public void onAllTPANCategoryAdsDownloaded(TPANAdCategory forTPANAdCategory) {
            Context context                 = mContextRef.remove();
            AdLoadedCallback adLoadedCallback  = mAdLoadedCallbackRef.remove();

            // The context or callback may be gone by the time TPAN ads finish; hasValidReferences
            // then logs, and reports a failure if only the context is missing.
            if(!hasValidReferences(context, mAdUnit, adLoadedCallback)) {
                return;
            }

            downloadAd(context, mAdUnit, adLoadedCallback, mAdditionalCustomTargetingParameters);
        }
    }

    void cancelDownload(AdUnit adUnit) {
        if(mAdLoaders == null) {
            return;
        }

        DFPAdLoader dfpAdLoader = mAdLoaders.get(adUnit);
        if(dfpAdLoader == null) {
            return;
        }

        dfpAdLoader.cancelDownload();
    }

    void clearAdLoaders() {
        if(mAdLoaders != null && !mAdLoaders.isEmpty()) {
            for(Map.Entry<AdUnit, DFPAdLoader> entry : mAdLoaders.entrySet()) {
                // Each loader is cancelled before the map is emptied and dropped; the next DFP
                // request builds a new map.
                entry.getValue().cancelDownload();
            }
            mAdLoaders.clear();
        }
        mAdLoaders = null;
    }

    void downloadAd(final Context context, AdUnit adUnit, Map<String, String> additionalCustomTargetingParameters, AdLoadedCallback adLoadedCallback, TPANAdCategory tpanAdCategory) {
        if(!hasValidReferences(context, adUnit, adLoadedCallback)) {
            return;
        }

        // With no category given, the one mapped from the ad unit is used.
        if(tpanAdCategory == null){
            tpanAdCategory = AdUtil.getTpanAdCategory(adUnit);
        }

        // If TPAN ads for the category are incomplete, the request waits for them through the
        // listener; otherwise it is made right away.
        if(!TPANAdController.INSTANCE.areAllTPANsAdDownloaded(tpanAdCategory, true)){
            ViggleLog.d(LOG_TAG, "Downloading TPANs Ad.");

            /*Download TPANs ad and notify the publisher once TPANs Ad is downloaded*/
            TPANAdController.INSTANCE.downloadTPANsAd(context, tpanAdCategory, new TPANAdDownloadedListener(context, adUnit, adLoadedCallback, additionalCustomTargetingParameters), AdUtil.isWaterfallAdUnit(adUnit));
        }else{
            downloadAd(context, adUnit, adLoadedCallback, additionalCustomTargetingParameters);
        }
    }

    private void downloadAd(final Context context, final AdUnit adUnit, final AdLoadedCallback adLoadedCallback, Map<String, String> additionalCustomTargetingParameters) {
        ViggleLog.d(LOG_TAG, "Requesting Ad for ad unit:" + adUnit);

        if(AdUtil.isWaterfallAdUnit(adUnit)) {
            /*There is nothing to pre-fetch for Waterfall ad*/
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adLoadedCallback.onAdLoaded(adUnit, new AdModel(null, AdUtil.isDisplayAdUnit(adUnit)));
                }
            });
            return;
        }

        if(mAdLoaders == null) {
            mAdLoaders = new HashMap<>();
        }

        DFPAdLoader adLoader = mAdLoaders.get(adUnit);
        // Reusing the unit's loader means a new request replaces the callback set on that loader.
        if(adLoader == null) {
            adLoader = new DFPAdLoader(context, adUnit);
            mAdLoaders.put(adUnit, adLoader);
        }

        adLoader.setAdLoadedCallback(adLoadedCallback);

        adLoader.downloadAd(context, additionalCustomTargetingParameters);
    }

    private boolean hasValidReferences(final Context context, final AdUnit adUnit, final AdLoadedCallback adLoadedCallback) {
        // A missing callback ends the request with only a warning, since there is no one to
        // notify.
        if(adLoadedCallback == null) {
            ViggleLog.w(LOG_TAG, "Ad loaded callback is not valid any more that's why not downloading the ad.");
            return false;
        }

        if(context == null) {
            ViggleLog.w(LOG_TAG, "Will not be downloading Ad for ad unit " + adUnit + " as calling context is not valid any more");
            //notify on UI thread that Ad download is failed
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adLoadedCallback.onAdLoadFailed(adUnit);
                }
            });
            return false;
        }

        return true;
    }
}
