package com.cydalor.viggle.ads.tpan;

/**
 * Listener for getting notified when all ads in a category fetched from all TPANs.
 */
public interface OnTPANCategoryAdsDownloadedListener
{
    /**
     * Method to be called when all TPAN ads are downloaded for that category.
     *
     * @param tpanAdCategory category for which all ads are downloaded
     */
    void onAllTPANCategoryAdsDownloaded(TPANAdCategory tpanAdCategory);
}
