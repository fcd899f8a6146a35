package com.cydalor.viggle.ads.tpan;

import com.cydalor.viggle.ads.AdType;

/**
 * Interface for defining callback of TPAN ad status.
 */
public interface OnTPANAdAvailableListener
{
    /**
     * Method to be called when TPAN ad is available for use by the caller.
     *
     * @param tpanType type of TPAN which has ad available for use
     */
    void onTPANAdAvailable(AdType.TPANType tpanType);

    /**
     * Method to be called when TPAN ad is not available for use by the caller.
     *
     * @param tpanType type of TPAN whose ad is not available
     */
    void onTPANAdNotAvailable(AdType.TPANType tpanType);
}
