package com.cydalor.viggle.ads.tpan.appsaholic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalor.viggle.ads.AdType.TPANType;
import com.cydalor.viggle.ads.tpan.OnTPANAdAvailableListener;
import com.cydalor.viggle.util.ViggleLog;

/**
 * Process-wide entry point to the Appsaholic commercial break ad network. HomeActivity initializes
 * it, TPANAdController asks it for ads, and AppsaholicAdActivity plays them.
 *
 * This build carries no Appsaholic SDK, so the network has no inventory: every download answers
 * "not available" on the main thread, the way an ad network reports no fill.
 */
public class AppsaholicSDKInterface {

    private static final String LOG_TAG = "AppsaholicSDKInterface";

    public static final AppsaholicSDKInterface INSTANCE = new AppsaholicSDKInterface();

    private Context mApplicationContext = null;

    private AppsaholicSDKInterface() {
        // to make sure that only one instance is generated.
    }

    /**
     * Called from the home screen. Later calls only replace the context.
     */
    public void initialize(Activity activity) {
        mApplicationContext = activity.getApplicationContext();
        ViggleLog.d(LOG_TAG, "Appsaholic initialized");
    }

    boolean isInitialized() {
        return mApplicationContext != null;
    }

    /**
     * Fetches an Appsaholic ad. The listener hears the result on the main thread, once.
     */
    public void downloadAd(Context context, final OnTPANAdAvailableListener listener) {
        if (!isInitialized()) {
            ViggleLog.w(LOG_TAG, "Appsaholic is not initialized yet, so no ad can be fetched.");
        } else {
            ViggleLog.d(LOG_TAG, "Appsaholic has no ad inventory in this build.");
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTPANAdNotAvailable(TPANType.APPSAHOLIC);
                }
            }
        });
    }
}
