package com.cydalor.viggle.fragments.bonusItem;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.adapters.bonusItem.BonusItemsAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdLoadedCallback;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdPlayCallback;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Ad loader for BonusItemsFragment
 * Handles loading of the carousel ads shown among the bonus items.
 *  - The fragment starts the ad downloads when it is created/refreshed. When an ad is loaded
 *    the bonus item holding it is refreshed.
 *  - An ad can only be placed once the bonus items response is known - otherwise its position
 *    in the bonus items list is unknown.
 *     -> In this case the loaded ad is cached in mLoadedAds and applied when updateAds() is called
 *        after the bonus items response has arrived.
 */
class BonusItemsAdLoader implements BonusItemsAdapter.Callback, AdLoadedCallback, AdPlayCallback
{
    private final static String LOG_TAG = "BonusItemsAdLoader";

    /**
     * Stays null until an ad arrives while the bonus items request is in progress. It holds one
     * entry per ad unit, so a later load for the same unit replaces the earlier one, and a null
     * value records a failed load.
     */
    private Map<AdUnit, AdModel> mLoadedAds = null; // ad models which has been loaded before Bonus items response availability
    /**
     * resetAds, updateAds and updateAd all take this lock before touching mLoadedAds.
     */
    private final Lock mLoadedAdsAccessLock = new ReentrantLock(); // lock object to guard access to mLoadedAds
    private final ViggleWeakReference<BonusItemsFragment> mBonusItemsFragmentRef; // weak reference to the Bonus items fragment
    /**
     * While true, updateAd drops every loaded or failed ad, whether it would be cached or placed.
     * showErrorView sets it and refreshBonusItems clears it.
     */
    private boolean mHasErrorLoadingBonusItems = false; // flag that indicates whether to refresh an ad (if error happen - don't)

    BonusItemsAdLoader(BonusItemsFragment parentFragment)
    {
        // Weak so a pending ad callback does not keep a destroyed fragment alive; every use checks
        // for null.
        mBonusItemsFragmentRef = new ViggleWeakReference<>(parentFragment);
    }

    /*
     * Cancels the downloads of all carousel slot ads.
     */
    void cancelDownloads()
    {
        // Same four carousel slots that downloadAds starts.
        AdController.INSTANCE.cancelDownload(AdUnit.CAROUSEL_SLOT_1);
        AdController.INSTANCE.cancelDownload(AdUnit.CAROUSEL_SLOT_2);
        AdController.INSTANCE.cancelDownload(AdUnit.CAROUSEL_SLOT_3);
        AdController.INSTANCE.cancelDownload(AdUnit.CAROUSEL_SLOT_4);
    }

    /*
     * Starts the downloads of all carousel slot ads.
     */
    void downloadAds(final Context context)
    {
        AdController.INSTANCE.downloadAd(context, AdUnit.CAROUSEL_SLOT_1, this);
        AdController.INSTANCE.downloadAd(context, AdUnit.CAROUSEL_SLOT_2, this);
        AdController.INSTANCE.downloadAd(context, AdUnit.CAROUSEL_SLOT_3, this);
        AdController.INSTANCE.downloadAd(context, AdUnit.CAROUSEL_SLOT_4, this);
    }

    /*
     * Cancels the downloads and drops the ads that were loaded before the Bonus Items response had arrived.
     */
    void resetAds()
    {
        cancelDownloads();
        // The map is dropped, not just emptied, so the next cached ad starts a fresh map.
        mLoadedAdsAccessLock.lock();

        if (mLoadedAds != null)
        {
            mLoadedAds.clear();
            mLoadedAds = null;
        }
        mLoadedAdsAccessLock.unlock();
    }

    /*
     * Called when loading the bonus items failed or is retried.
     */
    void setHasErrorLoadingBonusItems(boolean hasErrorLoadingBonusItems)
    {
        mHasErrorLoadingBonusItems = hasErrorLoadingBonusItems;
    }

    /*
     * Performed when the BonusItems response has arrived.
     * Applies the ads that were loaded before the response to their bonus items.
     */
    void updateAds()
    {
        mLoadedAdsAccessLock.lock();

        //there's at least one ad that was cached...
        if (mLoadedAds != null)
        {
            // Each cached ad, including a null from a failed load, goes through the same placement
            // as a fresh one. updateAd may lock again on this thread, which the reentrant lock
            // allows.
            for (Map.Entry<AdUnit, AdModel> loadedAd : mLoadedAds.entrySet())
            {
                final AdUnit adUnit = loadedAd.getKey();
                final AdModel adModel = loadedAd.getValue();

                updateAd(adUnit, adModel);
            }
            // Cleared after the loop so no cached ad is applied twice.
            mLoadedAds.clear();
            mLoadedAds = null;
        }

        mLoadedAdsAccessLock.unlock();
    }

    /*
     * Called from AdController when the ad is loaded into AdModel.
     * Here we perform Bonus item refresh logic...
     */
    @Override
    public void onAdLoaded(AdUnit adUnit, AdModel ad)
    {
        // Placement runs before the impression, so the item already holds the ad when visible ads
        // are counted.
        updateAd(adUnit, ad);
        final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
        if (fragment == null)
        {
            ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot play the ad");
            return;
        }
        fragment.issueImpressionForAds();
    }

    /*
     * Called from AdController when the ad could not be loaded.
     * The bonus item is updated without an ad.
     */
    @Override
    public void onAdLoadFailed(AdUnit adUnit)
    {
        // A null ad clears the item's ad, or is cached as null while the request is running.
        updateAd(adUnit, null);
    }

    /*
     * Called from AdController when Ad starts playing.
     * Refreshes the ad if it did not start.
     */
    @Override
    public void onAdStarted(AdUnit adUnit, boolean status)
    {
        if (!status)
        {
            // A failed start refreshes the item and fetches a new ad for the slot.
            refreshAd(adUnit);
        }
    }

    /*
     * Called from AdController when Ad stops playing.
     */
    @Override
    public void onAdFinished(AdUnit adUnit, boolean status)
    {
        // After every play, whatever the status, the slot is refreshed and downloaded again.
        refreshAd(adUnit);
    }

    /*
     * Invoked from BonusItemAdapter - plays the ad using AdController.
     */
    @Override
    public void playAd(AdUnit adUnit, AdModel ad)
    {
        final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
        if (fragment == null)
        {
            ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot play the ad");
            return;
        }
        // 2048 must match the request code that BonusItemsFragment.onActivityResult hands to
        // AdController.
        AdController.INSTANCE.playDownloadedAd(fragment, adUnit, ad, 2048, this);
    }

    /*
     * Common logic for refresh an asset from adUnit.
     */
    private void refreshAd(AdUnit adUnit)
    {
        final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
        if (fragment == null)
        {
            ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot play the ad");
            return;
        }
        // -1 means no bonus item holds this ad unit; only the item refresh is skipped, and the
        // download below still runs.
        final int itemPosition = BonusItemsController.INSTANCE.findBonusItemPosition(adUnit);
        if (itemPosition == -1)
        {
            ViggleLog.e(LOG_TAG, "Bonus item position cannot be found for the ad unit:" + adUnit);
        }
        else if (fragment.isVisible())
        {
            fragment.refreshItem(itemPosition);
        }

        //if the request is in progress we must not download the ad again
        if (BonusItemsController.INSTANCE.isBonusItemsRequestInProgress()) return;

        // preload is called only if bonus items request has been finished
        final FragmentActivity activity = fragment.getActivity();
        // Downloading needs a Context; without the activity the slot gets no new ad.
        if (activity == null)
        {
            ViggleLog.logError(LOG_TAG, "Fragment does not have valid Ad activity that's why cannot fetch the Ad for ad unit: " + adUnit.name());
            return;
        }
        AdController.INSTANCE.downloadAd(activity, adUnit, this);
    }

    /*
     * The actual update from onAdLoaded or onAdLoadFailed methods.
     */
    private void updateAd(final AdUnit adUnit, final AdModel ad)
    {
        //no matter how bonus items request progress, if there was an error we must not refresh an ad
        if (mHasErrorLoadingBonusItems) return;

        //while the bonus items request is in progress the ad is cached until the response arrives
        if (BonusItemsController.INSTANCE.isBonusItemsRequestInProgress())
        {
            // Cached instead of placed because item positions are unknown until the response;
            // updateAds applies them later.
            mLoadedAdsAccessLock.lock();

            if (mLoadedAds == null)
            {
                mLoadedAds = new HashMap<>();
            }
            mLoadedAds.put(adUnit, ad);

            mLoadedAdsAccessLock.unlock();
        }
        else
        {
            //only update the adapter if we have a response... otherwise throw it away...
            final int itemPosition = BonusItemsController.INSTANCE.findBonusItemPosition(adUnit);
            // -1 when the response has no item for this unit; the ad is then dropped, not cached.
            if (itemPosition == -1)
            {
                ViggleLog.e(LOG_TAG, "Cannot find the position in bonus items for the ad unit: " + adUnit);
                return;
            }

            final BonusItem item = BonusItemsController.INSTANCE.getBonusItem(itemPosition);
            if (item == null)
            {
                ViggleLog.logError(LOG_TAG, "Cannot find bonus item for the position:" + itemPosition);
                return;
            }
            // Stored on the item before the fragment check, so the ad is kept even when the
            // fragment is gone.
            item.setAd(ad);

            final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
            if (fragment == null)
            {
                ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot refresh the ad");
                return;
            }

            fragment.refreshItem(itemPosition);
        }
    }
}
