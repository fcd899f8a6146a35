package com.cydalor.viggle.ads.tpan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdType.TPANType;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.dfp.CustomTargetingValues;
import com.cydalor.viggle.ads.tpan.appsaholic.AppsaholicAdActivity;
import com.cydalor.viggle.ads.tpan.appsaholic.AppsaholicSDKInterface;
import com.cydalor.viggle.ads.tpan.fyber.FyberAdType;
import com.cydalor.viggle.ads.tpan.fyber.FyberInterstitialAdActivity;
import com.cydalor.viggle.ads.tpan.fyber.FyberRewardedVideoAdActivity;
import com.cydalor.viggle.ads.tpan.fyber.FyberSDKInterface;
import com.cydalor.viggle.util.ViggleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class to maintain all the supported TPANs data.
 */
public class TPANAdController
{

    /**
     * Single shared instance, so the status map and the listener map are process-wide state for
     * all callers.
     */
    public static final TPANAdController INSTANCE = new TPANAdController();

    private static final String LOG_TAG = TPANAdController.class.getSimpleName();

    /**
     * Map to keep track of TPAN ad download status so that we don't download ad multiple times.
     * This will be cleared once {@link #clearData()} is called. It is advised to call this method
     *  when this class instance is no longer required.
     */
    private Map<TPANType, TPANAdDownloadStatus> mTPANsAdDownloadStatus = null;

    /**
     * List to keep track of listeners written for getting notified when all the ads for a category are downloaded.
     */
    private Map<TPANAdCategory, TPANsAdAvailableListener> mOnTPANCategoryAdAvailableListeners = null;

    /**
     * Lock for {@link #mTPANsAdDownloadStatus}, since it will be read/written from multiple threads.
     */
    private final ReadWriteLock mTPANsAdDownloadStatusAccessLock = new ReentrantReadWriteLock();

    /**
     * Lock for {@link #mOnTPANCategoryAdAvailableListeners}.
     */
    private final Lock mOnTPANCategoryAdAvailableListenersAccessLock = new ReentrantLock();

    /**
     * Private constructor to enforce singleton class.
     */
    private TPANAdController()
    {
    }

    /**
     * Check if ads from all the given TPAN types are downloaded within the app or not.
     *
     * @param category ad category for which all ads will be checked
     * @param strict if true then we will only look for ads which are available,
     *               otherwise all attempted ones will be counted.
     *
     * @return true if all ads are (attempted) downloaded otherwise false
     */
    public boolean areAllTPANsAdDownloaded(TPANAdCategory category, boolean strict)
    {
        // isTPANAdAvailable reads the map without locking, so this read lock covers it. Callback
        // threads also reach here after they update a status.
        mTPANsAdDownloadStatusAccessLock.readLock().lock();
        try
        {
            // A null or empty map means no download has started, or clearData ran. The category is
            // then never reported as downloaded.
            if(mTPANsAdDownloadStatus == null || mTPANsAdDownloadStatus.isEmpty())
            {
                ViggleLog.d(LOG_TAG, "Status for all TPANs is not created yet when checking if all TPANs are downloaded");
                return false;
            }
            for(final TPANType tpanType : category.tpanTypes)
            {
                // In non-strict mode NOT_AVAILABLE counts as attempted. NOT_FETCHED and FETCHING
                // always end the check with false.
                final boolean tpanAdAvailable = isTPANAdAvailable(tpanType, strict, false);
                if(!tpanAdAvailable)
                {
                    return false;
                }
            }
            return true;
        }
        finally
        {
            mTPANsAdDownloadStatusAccessLock.readLock().unlock();
        }
    }

    /**
     * This method will clear all the objects and data.
     */
    public void clearData()
    {
        // Dropping the map to null makes later reads treat every type as having no status.
        // downloadTPANsAd recreates it.
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        if(mTPANsAdDownloadStatus != null && !mTPANsAdDownloadStatus.isEmpty())
        {
            mTPANsAdDownloadStatus.clear();
        }
        mTPANsAdDownloadStatus = null;
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();

        // createTPANsAdAvailableListenerIfRequired recreates this map lazily on next use.
        mOnTPANCategoryAdAvailableListenersAccessLock.lock();
        if (mOnTPANCategoryAdAvailableListeners != null && !mOnTPANCategoryAdAvailableListeners.isEmpty())
        {
            mOnTPANCategoryAdAvailableListeners.clear();
        }
        mOnTPANCategoryAdAvailableListeners = null;
        mOnTPANCategoryAdAvailableListenersAccessLock.unlock();
    }

    /**
     * Destroy the view and release the resources acquired for loading the TPAN ad
     *  by the specified type of view.
     *
     * @param adView view containing TPAN ad view
     * @param tpanType type of TPAN whose ad is released
     */
    public void destroyTPANBannerAd(final View adView, final TPANType tpanType)
    {
        // Only FYBER_BANNER has a banner view to release. Other types only log.
        switch (tpanType)
        {
            case FYBER_BANNER:
                FyberSDKInterface.INSTANCE.destroyBannerAdView(adView);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Banner ad is not supported for TPAN type: " + tpanType);
                break;
        }
    }

    /**
     * Download particular TPAN ad if it is not already downloaded and create listener
     *  for all TPANs and specified one to notify callers about all TPANs or particular one.
     *
     * @param context context object
     * @param tpanAdCategory category  of the TPAN
     * @param tpanType TPAN type of ad to download
     * @param forceDownload true if ad should be tried to download even if its already fetched or being downloaded
     * @param executorService optional executor service to run the ad download request
     */
    public void downloadTPANAd(final Context context, final TPANAdCategory tpanAdCategory,
                                final TPANType tpanType, final boolean forceDownload, final ExecutorService executorService)
    {
        // While the status map is null, the looked-up status is null, which differs from
        // NOT_FETCHED. So nothing is downloaded unless forced.
        if(!forceDownload)
        {
            // Check if this particular TPAN ad is already fetched or being downloaded.
            mTPANsAdDownloadStatusAccessLock.readLock().lock();
            final TPANAdDownloadStatus currentTPANStatus = mTPANsAdDownloadStatus != null ? mTPANsAdDownloadStatus.get(tpanType) : null;
            mTPANsAdDownloadStatusAccessLock.readLock().unlock();
            // NOT_AVAILABLE also returns here without a retry, unlike downloadTPANsAd, which
            // retries it.
            if(TPANAdDownloadStatus.NOT_FETCHED != currentTPANStatus)
            {
                // This ad is already fetched or being fetched
                return;
            }
        }

        // Create listener to notify when this ad is fetched.
        final TPANsAdAvailableListener tpansAdAvailableListener = createTPANsAdAvailableListenerIfRequired
                (tpanAdCategory, null, false);

        // A listener already exists for this category, so its download is in progress.
        if(tpansAdAvailableListener == null)
        {
            // Passing false means an existing category listener yields null. A single-type request
            // never starts a second download while that category is in flight.
            return;
        }

        // Without an executor, the download request starts on the calling thread.
        if(executorService == null)
        {
            downloadTPANAd(context, tpanType, tpansAdAvailableListener);
        }
        else
        {
            executorService.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Background priority keeps the SDK request setup from competing with the UI
                    // thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    downloadTPANAd(context, tpanType, tpansAdAvailableListener);
                }
            });
        }
    }

    /**
     * Download ads from all the TPANs that we support.
     *
     * @param context context object
     * @param tpanAdCategory category of tpan ads to be downloaded
     * @param onTPANCategoryAdsDownloadedListener listener to be notified for ad download complete
     * @param downloadAll if false then TPAN ads which are already downloaded will not be downloaded again
     */
    public void downloadTPANsAd(final Context context, final TPANAdCategory tpanAdCategory,
                                final OnTPANCategoryAdsDownloadedListener onTPANCategoryAdsDownloadedListener, final boolean downloadAll)
    {

        // Checked and created under the write lock so two callers cannot both create the map. The
        // nested write-lock acquire in createTPANsAdDownloadStatusList is allowed because the lock
        // is reentrant.
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        if(mTPANsAdDownloadStatus == null)
        {
            createTPANsAdDownloadStatusList();
        }
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();

        // downloadAll doubles as the force flag. When true, an existing category listener is
        // reused. The given callback is appended to it in either case.
        final TPANsAdAvailableListener tpansAdAvailableListener = createTPANsAdAvailableListenerIfRequired
                (tpanAdCategory, onTPANCategoryAdsDownloadedListener, downloadAll);

        // A listener already exists for this category and download is not forced.
        if(tpansAdAvailableListener == null)
        {
            // The callback was added to the running listener and fires when its downloads finish.
            return;
        }

        // The write lock is held across the whole loop, and downloadTPANAd re-acquires it
        // reentrantly to mark FETCHING. A result reported synchronously on this thread can still
        // take the read and write locks, since the write holder may acquire both.
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        boolean isAnyDownloadRequested = false;
        for (final TPANType tpanType : tpanAdCategory.tpanTypes)
        {
            final TPANAdDownloadStatus currentTPANStatus = mTPANsAdDownloadStatus.get(tpanType);
            // Without downloadAll, only NOT_FETCHED and NOT_AVAILABLE types are requested. Example
            // for ALL with APPSAHOLIC AVAILABLE, FYBER NOT_AVAILABLE and FYBER_INT FETCHING: only
            // FYBER is downloaded.
            if (!downloadAll && TPANAdDownloadStatus.NOT_FETCHED != currentTPANStatus &&
                    TPANAdDownloadStatus.NOT_AVAILABLE != currentTPANStatus)
            {
                continue;
            }

            isAnyDownloadRequested = true;
            downloadTPANAd(context, tpanType, tpansAdAvailableListener);
        }

        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();

        // No download reports to the new listener, so it checks the category now. Types still
        // fetched for another category complete it when they report.
        if (!isAnyDownloadRequested)
        {
            tpansAdAvailableListener.notifyTPANAdDownloaded();
        }
    }

    /**
     * Get custom parameter for all the supported TPAN type, representing if any ad is available for use.
     *
     * @return {@link Map} containing keys representing TPAN type and values representing YES (its not available) or NO (its available)
     */
    public Map<String, String> getAdCustomTargetingParameters()
    {
        // Held until the result map is built, so all values come from one snapshot. Released on
        // both return paths.
        mTPANsAdDownloadStatusAccessLock.readLock().lock();

        if(mTPANsAdDownloadStatus == null)
        {
            mTPANsAdDownloadStatusAccessLock.readLock().unlock();
            ViggleLog.logError(LOG_TAG, "We don't have valid list of download status of TPANs");
            // Returns null, not an empty map, when statuses were never created or were cleared.
            return null;
        }

        // Iterates every TPANType, not only the four seeded in the status map. A type without a
        // status is reported as not available.
        final TPANType[] tpanTypes = TPANType.values();
        final Map<String, String> dfpAdCustomTargetingParams = new HashMap<>(tpanTypes.length);
        for(TPANType tpanType : tpanTypes)
        {
            // Use strict status of tpan and do not show logs.
            final boolean tpanAdAvailable = isTPANAdAvailable(tpanType, true, false);
            // The value is inverted: YES means no ad is available, NO means one is. The check is
            // strict, so NOT_AVAILABLE reports YES.
            final String notAvailable = tpanAdAvailable ?
                    CustomTargetingValues.NO.value : CustomTargetingValues.YES.value;
            dfpAdCustomTargetingParams.put(tpanType.customTargetingKey.name, notAvailable);
        }
        mTPANsAdDownloadStatusAccessLock.readLock().unlock();
        return dfpAdCustomTargetingParams;
    }

    /**
     * Get banner ad view for the given configuration and specified tpan type.
     *
     * @param bannerAdUnit ad unit for which this ad is requested
     * @param bannerAdModel ad model containing the TPAN type
     * @param adCallback for getting notified when ad is clicked, loaded or load failed
     * @return {@link View} which can be added to any parent view as a child, if null then ad is not loaded
     */
    public View getBannerAdView(final AdUnit bannerAdUnit, AdModel bannerAdModel,
                                final TPANBannerAdCallback adCallback)
    {
        // The model's TPAN type selects the SDK. Only FYBER_BANNER produces a view; anything else
        // returns null.
        final TPANType tpanType = bannerAdModel.getTPANType();
        switch (tpanType)
        {
            case FYBER_BANNER:
                return FyberSDKInterface.INSTANCE
                        .getBannerAdView(bannerAdUnit, bannerAdModel, adCallback);
            default:
                ViggleLog.logError(LOG_TAG, "Banner ad is not supported for TPAN type: " + tpanType);
                break;
        }
        return null;
    }

    /**
     * Open TPAN ad for the specified ad model.
     *
     * @param activity activity object required to play ads
     * @param fragment fragment which started ad
     * @param interstitialAdUnit ad unit which is currently showing
     * @param tpanAdModel model for the ad type that you want to show
     * @param adRequestCode code which will be sent back in activity result
     * @return true if the ad activity is started, false if the ad is not available or its type is not supported
     */
    public boolean openTPANAd(final Activity activity, final Fragment fragment,
                              final AdUnit interstitialAdUnit, final AdModel tpanAdModel, final int adRequestCode)
    {
        final TPANType tpanType = tpanAdModel.getTPANType();

        // Check if the TPAN of this type has ad available for serving.
        mTPANsAdDownloadStatusAccessLock.readLock().lock();
        // Strict and logged: only an AVAILABLE status lets the ad open.
        final boolean tpanAdAvailable = mTPANsAdDownloadStatus != null && isTPANAdAvailable(tpanType, true, true);
        mTPANsAdDownloadStatusAccessLock.readLock().unlock();
        if(!tpanAdAvailable)
        {
            ViggleLog.e(LOG_TAG, tpanType + " Ad is tried to played when it is not available.");
            return false;
        }

        Intent intent;
        switch (tpanAdModel.getTPANType())
        {
            case APPSAHOLIC:
                intent = new Intent(activity, AppsaholicAdActivity.class);
                break;
            case FYBER:
                intent = new Intent(activity, FyberRewardedVideoAdActivity.class);
                break;
            case FYBER_INT:
                intent = new Intent(activity, FyberInterstitialAdActivity.class);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "TPAN type is not supported for playing ad.");
                return false;
        }

        // The started activity receives the model and unit under these exact keys.
        intent.putExtra("ad_model", tpanAdModel);
        intent.putExtra("ad_unit", interstitialAdUnit);

        // Set the status to NOT_FETCHED, such that if this TPAN method is not successful then
        //  we would download ad again and have it saved.
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        // Playing consumes the ad, so the status goes back to NOT_FETCHED before launch. The next
        // prefetch or download then requests a new one.
        mTPANsAdDownloadStatus.put(tpanType, TPANAdDownloadStatus.NOT_FETCHED);
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();
        ViggleLog.d(LOG_TAG, "Updated " + tpanType + " ad status to not fetched");

        // Starting from the fragment routes the result to the fragment's onActivityResult;
        // otherwise it goes to the activity.
        if (fragment != null)
        {
            fragment.startActivityForResult(intent, adRequestCode);
        }
        else
        {
            activity.startActivityForResult(intent, adRequestCode);
        }

        return true;
    }

    /**
     * Pre-fetch the ad from Third Party Ad Network when needed.
     *
     * @param context context object
     * @param category category of the ads to pre-fetch
     */
    public void prefetchTPANsAd(final Context context, final TPANAdCategory category)
    {
        // Strict, so NOT_AVAILABLE types count as missing and a prefetch retries them.
        if(areAllTPANsAdDownloaded(category, true))
        {
            return;
        }

        ViggleLog.d(LOG_TAG, "Downloading TPANs Ad for rewarded videos.");
        // No completion callback. False skips types that are already AVAILABLE or FETCHING.
        downloadTPANsAd(context, category, null, false);
    }

    /**
     * Method invoked from the listener of the category which have downloaded all the ads.
     *
     * This will remove the listener for the given category.
     *
     * @param category {@link TPANAdCategory} for which the ads are downloaded.
     */
    void onTPANAdsDownloadedForCategory(final TPANAdCategory category)
    {
        ViggleLog.d(LOG_TAG, "On all TPAN ads downloaded");
        mOnTPANCategoryAdAvailableListenersAccessLock.lock();
        // Removing the finished listener lets the next request for this category create a fresh
        // one instead of being absorbed.
        if(mOnTPANCategoryAdAvailableListeners != null)
        {
            mOnTPANCategoryAdAvailableListeners.remove(category);
        }
        mOnTPANCategoryAdAvailableListenersAccessLock.unlock();
    }

    /**
     * Lets the waiting listeners of other categories check their ads as well, since a TPAN fetched
     * for one category may be the last one another category waits for.
     *
     * @param reportingListener listener that has just had a result, and has checked its own category
     */
    void onTPANAdDownloadStatusReported(final TPANsAdAvailableListener reportingListener)
    {
        mOnTPANCategoryAdAvailableListenersAccessLock.lock();
        final List<TPANsAdAvailableListener> waitingListeners = mOnTPANCategoryAdAvailableListeners != null ?
                new ArrayList<>(mOnTPANCategoryAdAvailableListeners.values()) : new ArrayList<TPANsAdAvailableListener>();
        mOnTPANCategoryAdAvailableListenersAccessLock.unlock();
        waitingListeners.remove(reportingListener);
        for (final TPANsAdAvailableListener waitingListener : waitingListeners)
        {
            waitingListener.notifyTPANAdDownloaded();
        }
    }

    /**
     * Update the TPAN ad download status so that any incoming calls from the caller are handled properly.
     *
     * @param tpanType Tpan whose ad status is changed
     * @param downloadStatus status of the ad of the TPAN
     */
    void updateTPANAdDownloadStatus(final TPANType tpanType, final TPANAdDownloadStatus downloadStatus)
    {
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        // The map is null after clearData; late SDK results are dropped rather than recreating it.
        if(mTPANsAdDownloadStatus != null)
        {
            mTPANsAdDownloadStatus.put(tpanType, downloadStatus);
        }
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();
    }

    /**
     * Create {@link TPANsAdAvailableListener} for given TPAN category.
     *
     * @param category for which the listener is to be created
     * @param onTPANCategoryAdsDownloadedListener listener which will be notified when ad fetch is successful or not
     * @param forceDownload if true then the existing listener of the category is returned as well
     * @return newly created {@link TPANsAdAvailableListener}, the existing one if forceDownload is true, otherwise null
     */
    private TPANsAdAvailableListener createTPANsAdAvailableListenerIfRequired(final TPANAdCategory category,
                                                   final OnTPANCategoryAdsDownloadedListener onTPANCategoryAdsDownloadedListener, final boolean forceDownload)
    {
        // Lookup and create happen under one lock, so concurrent callers for the same category
        // share a single listener.
        mOnTPANCategoryAdAvailableListenersAccessLock.lock();
        if (mOnTPANCategoryAdAvailableListeners == null)
        {
            mOnTPANCategoryAdAvailableListeners = new HashMap<>();
        }

        TPANsAdAvailableListener tpansAdAvailableListener = mOnTPANCategoryAdAvailableListeners.get(category);
        if (tpansAdAvailableListener != null)
        {
            ViggleLog.d(LOG_TAG, "Adding listener to the existing list");
            // The callback is attached even when null is returned below. A null callback is
            // ignored.
            tpansAdAvailableListener.addOnTPANCategoryAdsDownloadedListener(onTPANCategoryAdsDownloadedListener);
            mOnTPANCategoryAdAvailableListenersAccessLock.unlock();
            // Null tells the caller that a download is already running for this category. With
            // forceDownload, the existing listener is returned so the caller downloads again into
            // it.
            return forceDownload ? tpansAdAvailableListener : null;
        }
        else
        {
            ViggleLog.d(LOG_TAG, "Creating new listener");
            tpansAdAvailableListener = new TPANsAdAvailableListener(category, onTPANCategoryAdsDownloadedListener);
            mOnTPANCategoryAdAvailableListeners.put(category, tpansAdAvailableListener);
        }

        mOnTPANCategoryAdAvailableListenersAccessLock.unlock();

        return tpansAdAvailableListener;
    }

    /**
     * Create map for storing the download status of all the TPAN ads for this session.
     */
    private void createTPANsAdDownloadStatusList()
    {
        ViggleLog.d(LOG_TAG, "Creating list for TPANs download status");
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        // Capacity 4 matches the four entries seeded below, each starting as NOT_FETCHED.
        this.mTPANsAdDownloadStatus = new HashMap<>(4);
        mTPANsAdDownloadStatus.put(TPANType.APPSAHOLIC, TPANAdDownloadStatus.NOT_FETCHED);
        mTPANsAdDownloadStatus.put(TPANType.FYBER, TPANAdDownloadStatus.NOT_FETCHED);
        mTPANsAdDownloadStatus.put(TPANType.FYBER_INT, TPANAdDownloadStatus.NOT_FETCHED);
        mTPANsAdDownloadStatus.put(TPANType.FYBER_BANNER, TPANAdDownloadStatus.NOT_FETCHED);
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();
    }

    /**
     * Fetch Fyber ad for the given type if its not already available.
     *
     * @param context context object
     * @param fyberAdType type of fyber ad to fetch
     * @param tpansAdAvailableListener listener to be notified when ad is available or not
     */
    private void downloadFyberAd(final Context context, final TPANType fyberAdType,
                                 final TPANsAdAvailableListener tpansAdAvailableListener)
    {
        // Map TPAN type to identical Fyber ad type.
        final FyberAdType requiredFyberAdType;
        // Must stay the inverse of TPANFyberAdAvailableListener.getTPANType, or results are
        // recorded under the wrong type.
        switch (fyberAdType)
        {
            case FYBER_BANNER:
                requiredFyberAdType = FyberAdType.BANNER;
                break;
            case FYBER:
                requiredFyberAdType = FyberAdType.REWARDED_VIDEO;
                break;
            case FYBER_INT:
                requiredFyberAdType = FyberAdType.INTERSTITIAL;
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Given ad type is not supported Fyber ad type");
                // Reported as not available so the category completion check still gets a result
                // for this type.
                tpansAdAvailableListener.onTPANAdNotAvailable(fyberAdType);
                return;
        }

        // A valid ad the SDK already holds is reported synchronously, with no fetch.
        if(FyberSDKInterface.INSTANCE.hasValidAd(requiredFyberAdType))
        {
            ViggleLog.d(LOG_TAG, fyberAdType + " is already available");
            tpansAdAvailableListener.onTPANAdAvailable(fyberAdType);
            return;
        }

        ViggleLog.d(LOG_TAG, "Downloading " + fyberAdType);

        // The wrapper holds the category listener through a PerkWeakReference. The controller's
        // listener map keeps that listener reachable until its category completes.
        FyberSDKInterface.INSTANCE.fetchAd(context, requiredFyberAdType,
                new TPANFyberAdAvailableListener(tpansAdAvailableListener));
    }

    /**
     * Download TPAN ad of the given type.
     *
     * @param context context object
     * @param tpanType TPAN whose ad is to be downloaded
     * @param tpansAdAvailableListener listener to be notified for ad availability or failure
     */
    private void downloadTPANAd(final Context context, final TPANType tpanType,
                                final TPANsAdAvailableListener tpansAdAvailableListener)
    {
        // Set the download status of this TPAN Ad to fetching so that TPAN doesn't
        //  download the same ad again.
        mTPANsAdDownloadStatusAccessLock.writeLock().lock();
        // FETCHING must be written before the SDK call. A result reported synchronously, such as
        // an already valid Fyber ad, then overwrites it with the final status.
        if(mTPANsAdDownloadStatus != null)
        {
            mTPANsAdDownloadStatus.put(tpanType, TPANAdDownloadStatus.FETCHING);
        }
        mTPANsAdDownloadStatusAccessLock.writeLock().unlock();
        ViggleLog.d(LOG_TAG, "Updated " + tpanType + " status to fetching");

        switch (tpanType)
        {
            case FYBER_BANNER:
            case FYBER:
            case FYBER_INT:
                downloadFyberAd(context, tpanType, tpansAdAvailableListener);
                break;
            case APPSAHOLIC:
                ViggleLog.d(LOG_TAG, "Downloading Appsaholic ad");
                AppsaholicSDKInterface.INSTANCE.downloadAd(context, tpansAdAvailableListener);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "TPAN type is not supported yet: " + tpanType);
        }
    }

    /**
     * Get boolean indicating whether ad for given TPAN is available or not.
     *
     * @param tpan whose ad is to be checked
     * @param strict if false then attempted ad will also considered as available ad
     * @param showErrors show errors in debug logs
     *
     * @return boolean indicating whether ad for given TPAN is available or not
     */
    private boolean isTPANAdAvailable(final TPANType tpan, final boolean strict, final boolean showErrors)
    {
        // Callers must hold the status lock and ensure the map is non-null; neither is checked
        // here.
        final TPANAdDownloadStatus status = mTPANsAdDownloadStatus.get(tpan);
        if(status == null)
        {
            logMessage("We don't have download status of " + tpan + " Ad.", showErrors);
            return false;
        }
        switch (status)
        {
            // AVAILABLE is always true. NOT_AVAILABLE is true only when not strict. NOT_FETCHED
            // and FETCHING are always false.
            case AVAILABLE:
                return true;
            case NOT_AVAILABLE:
                return !strict;
            case NOT_FETCHED:
                logMessage(tpan + " Ad is not fetched before making Ad request", showErrors);
                break;
            case FETCHING:
                logMessage(tpan + " Ad is still fetching before making Ad request", showErrors);
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Status of the Ad is not yet supported");
                break;
        }
        return false;
    }

    /**
     * @param message message to log
     * @param logErrors true if errors need to be logged.
     */
    private void logMessage(final String message, final boolean logErrors)
    {
        // With logErrors false the message is dropped, so repeated status polling stays quiet.
        if(logErrors)
        {
            ViggleLog.e(LOG_TAG, message);
        }
    }

}
