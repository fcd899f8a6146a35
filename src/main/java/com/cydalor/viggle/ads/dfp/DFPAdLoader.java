package com.cydalor.viggle.ads.dfp;

import android.content.Context;
import android.os.Handler;

import com.cydalor.viggle.ads.AdLoadedCallback;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.Map;

/**
 * Downloads the DoubleClick (DFP) native custom template ad of one ad unit and hands it to the
 * callback as an {@link AdModel}, on the UI thread. AdDownloader keeps one loader per ad unit and
 * sets the callback before each download.
 */
public class DFPAdLoader {

    private static final String LOG_TAG = "DFPAdLoader";

    /**
     * Id of the DFP native custom template that carries the ad assets AdModel reads.
     */
    private static final String CUSTOM_TEMPLATE_ID = "YOUR_DFP_CUSTOM_TEMPLATE_ID";

    private final AdUnit mAdUnit;

    private final AdLoader mAdLoader;

    private ViggleWeakReference<AdLoadedCallback> mAdLoadedCallbackRef = null;

    /**
     * Callback of the download in progress. It is taken by the first answer, and dropped by
     * cancelDownload so a cancelled download reports nothing.
     */
    private ViggleWeakReference<AdLoadedCallback> mPendingCallbackRef = null;

    public DFPAdLoader(Context context, AdUnit adUnit) {
        mAdUnit = adUnit;
        DFPAdListener listener = new DFPAdListener();
        mAdLoader = new AdLoader.Builder(context.getApplicationContext(), adUnit.adUnit)
                .forCustomTemplateAd(CUSTOM_TEMPLATE_ID, listener, null)
                .withAdListener(listener)
                .build();
    }

    public void setAdLoadedCallback(AdLoadedCallback adLoadedCallback) {
        mAdLoadedCallbackRef = new ViggleWeakReference<>(adLoadedCallback);
    }

    /**
     * Requests the ad with the TPAN exclusion key-values and the caller's additional targeting.
     * The request is made on the context's main thread.
     */
    public void downloadAd(Context context, Map<String, String> additionalCustomTargetingParameters) {
        final PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
        addCustomTargeting(requestBuilder, TPANAdController.INSTANCE.getAdCustomTargetingParameters());
        // Added last, so the caller's value wins for a key given twice.
        addCustomTargeting(requestBuilder, additionalCustomTargetingParameters);
        final PublisherAdRequest adRequest = requestBuilder.build();

        synchronized (this) {
            mPendingCallbackRef = mAdLoadedCallbackRef;
        }

        ViggleLog.d(LOG_TAG, "Requesting DFP ad for ad unit " + mAdUnit + " with targeting " + adRequest.getCustomTargeting());
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdLoader.loadAd(adRequest);
            }
        });
    }

    /**
     * The download's answer, when it comes, is dropped.
     */
    public void cancelDownload() {
        synchronized (this) {
            mPendingCallbackRef = null;
        }
    }

    private static void addCustomTargeting(PublisherAdRequest.Builder requestBuilder, Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (parameter.getKey() != null && parameter.getValue() != null) {
                requestBuilder.addCustomTargeting(parameter.getKey(), parameter.getValue());
            }
        }
    }

    /**
     * Returns the callback of the download in progress and ends it; null when it was cancelled or
     * the callback is gone.
     */
    private AdLoadedCallback takePendingCallback() {
        ViggleWeakReference<AdLoadedCallback> callbackRef;
        synchronized (this) {
            callbackRef = mPendingCallbackRef;
            mPendingCallbackRef = null;
        }
        return callbackRef == null ? null : callbackRef.get();
    }

    private class DFPAdListener extends AdListener implements NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

        @Override
        public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
            AdLoadedCallback callback = takePendingCallback();
            if (callback == null) {
                ViggleLog.d(LOG_TAG, "Dropping DFP ad of ad unit " + mAdUnit + ": download was cancelled");
                return;
            }

            AdModel adModel;
            try {
                adModel = new AdModel(nativeCustomTemplateAd, AdUtil.isDisplayAdUnit(mAdUnit));
            } catch (IllegalArgumentException e) {
                ViggleLog.e(LOG_TAG, "Invalid DFP ad received for ad unit " + mAdUnit, e);
                callback.onAdLoadFailed(mAdUnit);
                return;
            }
            callback.onAdLoaded(mAdUnit, adModel);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdLoadedCallback callback = takePendingCallback();
            ViggleLog.d(LOG_TAG, "DFP ad failed to load for ad unit " + mAdUnit + ": "
                    + (errorCode == AdRequest.ERROR_CODE_NO_FILL ? "no fill" : "error code " + errorCode));
            if (callback != null) {
                callback.onAdLoadFailed(mAdUnit);
            }
        }
    }
}
