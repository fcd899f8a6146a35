package com.cydalor.viggle.ads.tpan;

import com.cydalor.viggle.ads.AdType.TPANType;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.reference.PerkWeakReferenceList;

/**
 * Helper class implementing the {@link OnTPANAdAvailableListener}, which updates the ad download status
 *  in {@link TPANAdController} and notifies the category listeners once all ads of the category are downloaded.
 */
class TPANsAdAvailableListener implements OnTPANAdAvailableListener
{

    private static final String LOG_TAG = "TPANsAdAvailableListener";

    /**
     * Callbacks waiting for this category. Entries can come back null and are skipped when
     * notifying.
     */
    private final PerkWeakReferenceList<OnTPANCategoryAdsDownloadedListener>
            mOnTPANCategoryAdsDownloadedListenerRefs;

    /**
     * TPAN category for which this object is created.
     */
    private final TPANAdCategory mTpanAdCategory;

    /**
     * A null callback is accepted; prefetching creates a listener with no callback at all.
     */
    TPANsAdAvailableListener(final TPANAdCategory tpanAdCategory,
                             final OnTPANCategoryAdsDownloadedListener onTPANCategoryAdsDownloadedListener)
    {
        mTpanAdCategory = tpanAdCategory;
        this.mOnTPANCategoryAdsDownloadedListenerRefs =  new PerkWeakReferenceList<>();

        addOnTPANCategoryAdsDownloadedListener(onTPANCategoryAdsDownloadedListener);
    }

    /**
     * Add listener to the internal list of listeners.
     *
     * @param onTPANCategoryAdsDownloadedListener listener to add, ignored if null
     */
    void addOnTPANCategoryAdsDownloadedListener(final OnTPANCategoryAdsDownloadedListener onTPANCategoryAdsDownloadedListener)
    {
        if (onTPANCategoryAdsDownloadedListener != null)
        {
            mOnTPANCategoryAdsDownloadedListenerRefs.addReference(onTPANCategoryAdsDownloadedListener);
        }
    }

    @Override
    public void onTPANAdAvailable(TPANType tpanType)
    {
        // The status is written before the completion check, so that check sees this type's
        // result.
        TPANAdController.INSTANCE.updateTPANAdDownloadStatus(tpanType, TPANAdDownloadStatus.AVAILABLE);
        ViggleLog.d(LOG_TAG, tpanType + " ad is downloaded");
        notifyTPANAdDownloaded();
        TPANAdController.INSTANCE.onTPANAdDownloadStatusReported(this);
    }

    @Override
    public void onTPANAdNotAvailable(TPANType tpanType)
    {
        // NOT_AVAILABLE still moves the category toward completion, because the check below is
        // non-strict.
        TPANAdController.INSTANCE.updateTPANAdDownloadStatus(tpanType, TPANAdDownloadStatus.NOT_AVAILABLE);
        ViggleLog.d(LOG_TAG, tpanType + " ad is not available");
        notifyTPANAdDownloaded();
        TPANAdController.INSTANCE.onTPANAdDownloadStatusReported(this);
    }

    /**
     * Check if all ads of the category are downloaded. If so, remove this listener from the controller,
     *  notify the listeners that ad fetch is complete and clear the list of listeners.
     */
    void notifyTPANAdDownloaded()
    {
        // Example for INTERSTITIAL: FYBER_INT AVAILABLE with APPSAHOLIC NOT_AVAILABLE completes;
        // with APPSAHOLIC still FETCHING it does not.
        final boolean areAllTPANsAdDownloaded = TPANAdController.INSTANCE.areAllTPANsAdDownloaded(mTpanAdCategory, false);

        ViggleLog.d(LOG_TAG, "Are all TPAN Ads downloaded:" + areAllTPANsAdDownloaded);

        if (!areAllTPANsAdDownloaded)
        {
            // Since not all ads are downloaded.
            return;
        }

        // Unregistered before notifying, so a callback that starts a new download for this
        // category gets a new listener.
        TPANAdController.INSTANCE.onTPANAdsDownloadedForCategory(mTpanAdCategory);

        // All ads are downloaded.
        // Notifying the listeners that we have all the ads.
        for (final OnTPANCategoryAdsDownloadedListener onTPANCategoryAdsDownloadedListener :
                mOnTPANCategoryAdsDownloadedListenerRefs)
        {
            if (onTPANCategoryAdsDownloadedListener != null)
            {
                ViggleLog.d(LOG_TAG, "Notifying the listener that all Ads are downloaded.");
                onTPANCategoryAdsDownloadedListener.onAllTPANCategoryAdsDownloaded(mTpanAdCategory);
            }
        }

        // Cleared so a later result reaching this listener notifies no one a second time.
        mOnTPANCategoryAdsDownloadedListenerRefs.clear();
    }

}
