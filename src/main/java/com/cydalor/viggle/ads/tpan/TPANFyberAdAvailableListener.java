package com.cydalor.viggle.ads.tpan;

import com.cydalor.viggle.ads.AdType.TPANType;
import com.cydalor.viggle.ads.tpan.fyber.FyberAdType;
import com.cydalor.viggle.ads.tpan.fyber.OnFyberAdAvailableCallback;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Helper class implementing the {@link OnFyberAdAvailableCallback} and delegating the functionality
 *  to {@link OnTPANAdAvailableListener} which then further delegates or handle the callback functionality.
 */
@AnonymousClassAnnotation
class TPANFyberAdAvailableListener implements OnFyberAdAvailableCallback
{

    private static final String LOG_TAG = "TPANFyberAdAvailableListener";

    /**
     * The SDK keeps this callback, but the category listener is held only through a
     * PerkWeakReference.
     */
    private final PerkWeakReference<OnTPANAdAvailableListener> mOnTpanAdAvailableListenerRef;

    /**
     * Constructor for creating this class instance with given {@link OnTPANAdAvailableListener}.
     *
     * @param onTpanAdAvailableListener listener of this class whose interface methods are
     *                                  covered by methods of this class.
     */
    TPANFyberAdAvailableListener(final OnTPANAdAvailableListener onTpanAdAvailableListener)
    {
        mOnTpanAdAvailableListenerRef = new PerkWeakReference<>(onTpanAdAvailableListener);
    }

    @Override
    public void onFyberAdAvailable(FyberAdType fyberAdType)
    {
        // If the reference yields null, the result is dropped and no status is recorded for this
        // type.
        final OnTPANAdAvailableListener onTPANAdAvailableListener = mOnTpanAdAvailableListenerRef.remove();

        if(onTPANAdAvailableListener != null)
        {
            onTPANAdAvailableListener.onTPANAdAvailable(getTPANType(fyberAdType));
        }
    }

    @Override
    public void onFyberAdNotAvailable(FyberAdType fyberAdType)
    {
        final OnTPANAdAvailableListener onTPANAdAvailableListener = mOnTpanAdAvailableListenerRef.remove();
        if(onTPANAdAvailableListener != null)
        {
            onTPANAdAvailableListener.onTPANAdNotAvailable(getTPANType(fyberAdType));
        }
    }

    /**
     * Get {@link TPANType} from the given {@link FyberAdType}.
     *
     * @param fyberAdType for which the corresponding TPAN type is required
     * @return {@link TPANType} for which ad type is represented
     */
    private TPANType getTPANType(final FyberAdType fyberAdType)
    {
        // Map Fyber ad type to TPAN type.
        final TPANType tpanType;
        // Must stay the inverse of the mapping in TPANAdController.downloadFyberAd. A mismatch
        // records a result under a type the category does not wait for.
        switch (fyberAdType)
        {
            case REWARDED_VIDEO:
                tpanType = TPANType.FYBER;
                break;
            case INTERSTITIAL:
                tpanType = TPANType.FYBER_INT;
                break;
            case BANNER:
                tpanType = TPANType.FYBER_BANNER;
                break;
            default:
                PerkLogger.logError(LOG_TAG, "Fyber ad type is not supported as TPAN type: " + fyberAdType);
                // Null is passed on to the listener unchanged as the TPAN type.
                tpanType = null;
        }
        return tpanType;
    }
}
