/*
 * Process-wide singleton that routes ad work to its downloader and players and turns ad state
 * changes into tracking side effects. Downloads, TPAN prefetches and pixel requests run on a
 * shared pool of three background threads, while playback calls go straight to AdPlayer,
 * PrerollAdPlayer or DisplayAdPlayer. Ad screens report back through onActivityResult, which hands
 * the outcome to AdPlayer or, when no AdModel came back, to CommercialBreakPlayer. updateAdState
 * first changes the model's state and then runs the work for that state, such as pixels,
 * analytics, comScore activity and point awards.
 */
package com.cydalor.viggle.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.comscore.analytics.comScore;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayer;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.ad.AdPixelRequestController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AdController is used internally by different controllers and facilitates downloading/playing
 * advertisements as well as changing state of advertisements.
 */

public class AdController {

    public static final AdController INSTANCE = new AdController();

    private ExecutorService mBackgroundExecutionService;

    private final AdDownloader mAdDownloader;

    private final AdPlayer mAdPlayer;

    private final PrerollAdPlayer mPrerollAdPlayer;

    private final DisplayAdPlayer mDisplayAdPlayer;

    private AdController(){
        // Three worker threads are shared by downloads, TPAN prefetches, TPAN downloads started
        // from onAdFinished, and pixel firing, so at most three of these run at once and the rest
        // queue.
        mBackgroundExecutionService = Executors.newFixedThreadPool(3);
        mAdDownloader = new AdDownloader();
        mAdPlayer = new AdPlayer();
        mPrerollAdPlayer = new PrerollAdPlayer();
        mDisplayAdPlayer = new DisplayAdPlayer();
    }

    public void cancelDownload(AdUnit adUnit) {
        mAdDownloader.cancelDownload(adUnit);
    }

    public void clearAdLoaders() {
        mAdDownloader.clearAdLoaders();
    }

    /**
     * Resets all ad state: it cancels pending DFP downloads and clears the players, the TPAN
     * controller and the commercial break player.
     */
    public void clearData() {
        mAdDownloader.clearAdLoaders();
        mAdPlayer.clearData();
        mPrerollAdPlayer.clearData();
        mDisplayAdPlayer.clearData();
        TPANAdController.INSTANCE.clearData();
        CommercialBreakPlayer.INSTANCE.clearData();
    }

    public void displayStaticAd(final Activity activity, final ViewGroup adFrameContainer, final AdUnit adUnit, Map<String, String> customParameters, final DisplayAdCallback displayAdCallback) {
        mDisplayAdPlayer.displayStaticAd(activity, null, adFrameContainer, adUnit, customParameters, displayAdCallback);
    }

    public void downloadAd(Context context, AdUnit adUnit, AdLoadedCallback adLoadedCallback) {
        // Shortest form: no extra targeting parameters and no TPAN category, in which case
        // AdDownloader derives the category from the ad unit.
        downloadAd(context, adUnit, null, adLoadedCallback);
    }

    public void downloadAd(final Context context, final AdUnit adUnit, final Map<String, String> additionalCustomTargetingParameters, final AdLoadedCallback adLoadedCallback, final TPANAdCategory tpanAdCategory) {
        // The context and callback are wrapped before crossing to the worker thread; remove()
        // there may return null, and AdDownloader then drops the request or reports a failure on
        // the main thread.
        final ViggleWeakReference<Context> contextRef = new ViggleWeakReference<Context>(context);
        final ViggleWeakReference<AdLoadedCallback> adLoadedCallbackRef = new ViggleWeakReference<AdLoadedCallback>(adLoadedCallback);
        mBackgroundExecutionService.execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the worker's priority so ad loading competes less with the UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                mAdDownloader.downloadAd(contextRef.remove(), adUnit, additionalCustomTargetingParameters, adLoadedCallbackRef.remove(), tpanAdCategory);
            }
        });
    }

    public void downloadAd(Context context, AdUnit adUnit, Map<String, String> additionalCustomTargetingParameters, AdLoadedCallback adLoadedCallback) {
        downloadAd(context, adUnit, additionalCustomTargetingParameters, adLoadedCallback, null);
    }

    /**
     * Expects the intent built by AdActivity.getResultIntent. Without an intent or an ad unit,
     * nothing is reported to any player; a missing completed flag or an unknown result code is
     * only logged, and processing continues.
     */
    public void onActivityResult(Activity activity, int resultCode, Intent data) {
        if (data == null) {
            ViggleLog.logError("AdController", "Ad activity has not returned the intent on finish.");
            return;
        }

        AdUnit adUnit = (AdUnit) data.getSerializableExtra("ad_unit");
        if(adUnit == null){
            ViggleLog.logError("AdController", "Ad unit information is not returned in result intent");
            return;
        }

        if(!data.hasExtra("ad_completed")){
            ViggleLog.logError("AdController", "Ad completed state is not returned in result intent");
        }

        // 1024: no error, 2048: ad error, as AdActivity.onAdFinished sets them
        if(1024 != resultCode && 2048 != resultCode){
            ViggleLog.logError("AdController", "Valid ad error state is not returned in result intent. Result code returned:" + resultCode);
        }

        AdModel adModel = (AdModel) data.getParcelableExtra("ad_model");

        // A missing flag falls back to false, so the ad is treated as not completed.
        boolean isAdCompleted = data.getBooleanExtra("ad_completed", false);
        // Any code other than 1024 counts as an error, including the unknown codes logged above;
        // for example, a result code of 0 gives isAdError true.
        boolean isAdError = 1024 != resultCode;

        // Results without an AdModel are taken to belong to a commercial break and are passed
        // whole to CommercialBreakPlayer.
        if(adModel != null){
            // Defaults to true when the extra is absent, matching what getResultIntent sets.
            boolean shouldUpdateFinishedState = data.getBooleanExtra("should_update_ad_finished_state", true);
            mAdPlayer.onAdFinished(activity, adUnit, adModel, isAdCompleted, isAdError, shouldUpdateFinishedState);
        }else{
            CommercialBreakPlayer.INSTANCE.onAdFinished(adUnit, data);
        }
    }

    public void onDisplayAdHidden(ViewGroup adFrameContainer, AdModel adModel) {
        mDisplayAdPlayer.onDisplayAdHidden(adFrameContainer, adModel);
    }

    public void playDownloadedAd(FragmentActivity currentActivity, AdUnit adUnit, AdModel adModel, int requestCode, AdPlayCallback adPlayCallback) {
        // Convenience form that assumes the play was started by a click (isClicked true).
        playDownloadedAd(currentActivity, adUnit, adModel, requestCode, true, adPlayCallback);
    }

    public void playDownloadedAd(Fragment currentFragment, AdUnit adUnit, AdModel adModel, int requestCode, AdPlayCallback adPlayCallback) {
        playDownloadedAd(currentFragment, adUnit, adModel, requestCode, true, adPlayCallback);
    }

    public void playDownloadedAd(final FragmentActivity currentActivity, final AdUnit adUnit, final AdModel adModel, final int requestCode, final boolean isClicked, final AdPlayCallback adPlayCallback) {
        // AdPlayer takes both an activity slot and a fragment slot; the one this overload does not
        // use is passed as null.
        mAdPlayer.playDownloadedAd(currentActivity, null, adUnit, adModel, requestCode, isClicked, adPlayCallback);
    }

    public void playDownloadedAd(final Fragment currentFragment, final AdUnit adUnit, final AdModel adModel, final int requestCode, final boolean isClicked, final AdPlayCallback adPlayCallback) {
        mAdPlayer.playDownloadedAd(null, currentFragment, adUnit, adModel, requestCode, isClicked, adPlayCallback);
    }

    public void playPrerollAd(FragmentActivity currentActivity, AdUnit adUnit,  int requestCode, Map<String, String> additionalCustomTargetingParameters, PrerollAdPlayCallback prerollAdPlayCallback) {
        mPrerollAdPlayer.playPrerollAd(currentActivity, null, adUnit, requestCode, additionalCustomTargetingParameters, prerollAdPlayCallback);
    }

    public void playPrerollAd(Fragment currentFragment, AdUnit adUnit,  int requestCode, Map<String, String> additionalCustomTargetingParameters, PrerollAdPlayCallback prerollAdPlayCallback) {
        mPrerollAdPlayer.playPrerollAd(null, currentFragment, adUnit, requestCode, additionalCustomTargetingParameters, prerollAdPlayCallback);
    }

    /**
     * Warms TPAN ads for a category in the background; unlike downloadAd, it checks the context
     * itself and stops after logging if the context is gone.
     */
    public void prefetchTPANsAd(Context context, final TPANAdCategory tpanAdCategory) {
        ViggleLog.d("AdController", "Pre-fetching TPANs Ad for Ad category: " + tpanAdCategory);

        final ViggleWeakReference<Context> contextRef = new ViggleWeakReference<Context>(context);
        mBackgroundExecutionService.execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Context context = contextRef.remove();
                if(context == null) {
                    ViggleLog.logError("AdController", "Context is not valid any more while pre-fetching TPAN Ads on background thread.");
                    return;
                }

                TPANAdController.INSTANCE.prefetchTPANsAd(context, tpanAdCategory);
            }
        });
    }

    /**
     * The model's own updateAdState runs first; if it throws IllegalArgumentException, the error
     * is logged and none of the side effects below happen. Any state not listed in the switch only
     * changes the model.
     */
    public void updateAdState(Context context, AdUnit adUnit, AdModel adModel, AdModel.AdState adState) {
        try{
            adModel.updateAdState(adState);

            switch (adState) {
                case AD_VIEWED:
                    onAdViewed(context, adUnit, adModel);
                    break;
                case AD_CLICKED:
                    onAdClicked(context, adUnit, adModel);
                    break;
                case AD_STARTED:
                    onAdStarted(context, adUnit, adModel);
                    break;
                case AD_FINISHED:
                    onAdFinished(context, adUnit, adModel);
                    break;
                case AD_PLAY_CANCELLED:
                    // A cancelled play ends comScore's active period, as onAdFinished does, but
                    // without pixels, points or TPAN work.
                    comScore.onUxInactive();
                    break;
            }
        }catch(IllegalArgumentException ex){
            ViggleLog.e("AdController", "Error while updating state", ex);
        }
    }

    /**
     * Null or empty lists return without queueing work; otherwise one task fires every URL in
     * order on a pool thread, so the caller never waits on network requests.
     */
    private void firePixels(final List<String> pixelURLs) {
        if(pixelURLs == null || pixelURLs.isEmpty()) {
            return;
        }

        mBackgroundExecutionService.execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                for(String pixelURL : pixelURLs) {
                    ViggleLog.d("AdController", "Firing pixel for URL:" + pixelURL);
                    AdPixelRequestController.executeFirePixelRequest(pixelURL);
                }
            }
        });
    }

    private void onAdClicked(final Context context, final AdUnit adUnit, AdModel adModel) {
        NativeCustomTemplateAd nativeCustomTemplateAd = adModel.getNativeCustomTemplateAd();
        if(nativeCustomTemplateAd == null){
            ViggleLog.e("AdController", "Native custom template Ad is not valid when state is updated to clicked");
        }else{
            ViggleLog.d("AdController", "Recording click pixel with DFP");
            // Reports the click to DFP through the native template ad; a model without one is only
            // logged, and tracking still continues.
            nativeCustomTemplateAd.performClick(null);
        }

        // The click analytics event is skipped for APPSAHOLIC TPAN ads on any unit, and for FYBER
        // or FYBER_INT TPAN ads only on waterfall units; every other ad is tracked. For example, a
        // FYBER ad on a non-waterfall unit is still tracked.
        boolean isAppsaholicAd = AdType.TPAN == adModel.getAdType() && AdType.TPANType.APPSAHOLIC == adModel.getTPANType();
        boolean isFyberIntAd = AdUtil.isWaterfallAdUnit(adUnit) && AdType.TPAN == adModel.getAdType() && AdType.TPANType.FYBER_INT == adModel.getTPANType();
        boolean isFyberAd = AdUtil.isWaterfallAdUnit(adUnit) && AdType.TPAN == adModel.getAdType() && AdType.TPANType.FYBER == adModel.getTPANType();
        if(!isAppsaholicAd && !isFyberIntAd && !isFyberAd) {
            AnalyticsManager.getInstance(context).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_CLICKED, AdUtil.getAdTrackingParameters(adUnit, adModel), context);
        }
    }

    private void onAdFinished(Context context, AdUnit adUnit, AdModel adModel) {
        // Finish pixels and the end of comScore activity happen for every finished ad, before any
        // points or TPAN work.
        firePixels(adModel.getAdFinishPixelURLs());
        comScore.onUxInactive();

        int pointsAwarded = adModel.getAssignPoints();
        // Points are requested only for a positive value and never for the SHOW_PAGE_PROGRESS_BAR
        // or TV_MATCH_PREROLL units. For example, 50 points on another unit sends an award of 50
        // under the unit's name with the model's TmsId, while 0 points sends nothing.
        if (pointsAwarded > 0 && adUnit != AdUnit.SHOW_PAGE_PROGRESS_BAR && adUnit != AdUnit.TV_MATCH_PREROLL) {
            ViggleAPIRequestController.INSTANCE.awardAdPoints(context, adUnit.name(), pointsAwarded, 1, adModel.getTmsId(), new AdPointAwardingRequestListener(context));
        }

        if(AdType.TPAN == adModel.getAdType()){
            AdType.TPANType tpanType = adModel.getTPANType();
            boolean isWaterfallAdUnit = false;
            TPANAdCategory tpanCategory = null;
            // Waterfall units carry their TPAN category on the model; other units, or a waterfall
            // model without one, use the category mapped from the ad unit.
            if(AdUtil.isWaterfallAdUnit(adUnit)) {
                isWaterfallAdUnit = true;
                tpanCategory = adModel.getTPANAdCategory();
            }

            if(tpanCategory == null){
                tpanCategory = AdUtil.getTpanAdCategory(adUnit);
            }
            // A TPAN download for the same type and category is started on the shared pool.
            TPANAdController.INSTANCE.downloadTPANAd(context, tpanCategory, tpanType, isWaterfallAdUnit, mBackgroundExecutionService);
        }
    }

    private void onAdStarted(Context context, AdUnit adUnit, AdModel adModel) {
        // Tells AdPlayer that play has begun for this unit before pixels and tracking run.
        mAdPlayer.notifyAdPlayStarted(adUnit, true);

        firePixels(adModel.getAdStartPixelURLs());

        // Start analytics are skipped only for APPSAHOLIC TPAN ads.
        if (!(AdType.TPAN == adModel.getAdType() && AdType.TPANType.APPSAHOLIC == adModel.getTPANType())) {
            AnalyticsManager.getInstance(context).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_STARTED, AdUtil.getAdTrackingParameters(adUnit, adModel), context);
        }
        // Marks comScore activity; onAdFinished and a cancelled play end it.
        comScore.onUxActive();
    }

    private void onAdViewed(Context context, AdUnit adUnit, AdModel adModel) {
        NativeCustomTemplateAd nativeCustomTemplateAd = adModel.getNativeCustomTemplateAd();
        if(nativeCustomTemplateAd == null){
            ViggleLog.e("AdController", "Native custom template Ad is not valid when state is updated to viewed");
        }else{
            ViggleLog.d("AdController", "Recording impression pixel with DFP");
            // Records the impression with DFP; without a native ad only an error is logged, and
            // the shown pixels and the viewed event still fire.
            nativeCustomTemplateAd.recordImpression();
        }

        firePixels(adModel.getAdShownPixelURLs());

        AnalyticsManager.getInstance(context).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_VIEWED, AdUtil.getAdTrackingParameters(adUnit, adModel), context);
    }
}
