package com.cydalor.viggle.ads.tpan;

/**
 * Enum for representing the TPAN ad download status.
 */
enum TPANAdDownloadStatus
{
    /**
     * Initial status of every type, and the status restored after an ad is opened.
     */
    NOT_FETCHED,
    FETCHING,
    AVAILABLE,
    NOT_AVAILABLE
}
