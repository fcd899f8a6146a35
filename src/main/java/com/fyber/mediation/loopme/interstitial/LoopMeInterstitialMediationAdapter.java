/*
 * Serves mediation interstitial requests through a LoopMeInterstitial. checkForAds creates the
 * LoopMe instance lazily on a main-thread Handler, reuses an ad that is already ready, and
 * otherwise reloads. LoopMe listener callbacks are turned into the base class's availability,
 * error, shown, closed and clicked events. mInterstitial is assigned only inside the posted
 * Runnable. Until that Runnable has run, show reports an error, and a later checkForAds posts
 * another creation attempt.
 */
package com.fyber.mediation.loopme.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.loopme.LoopMeMediationAdapter;
import com.fyber.mediation.loopme.utils.LoopMeHelper;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.loopme.IntegrationType;
import com.loopme.LoopMeInterstitial;
import com.loopme.common.LoopMeError;

public class LoopMeInterstitialMediationAdapter extends InterstitialMediationAdapter<LoopMeMediationAdapter>
        implements LoopMeInterstitial.Listener {

    private final static String TAG = LoopMeInterstitialMediationAdapter.class.getSimpleName();
    /**
     * Posts creation and loading to the main looper, whichever thread calls checkForAds.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppKey;
    private LoopMeInterstitial mInterstitial;
    private Activity mActivity;

    public LoopMeInterstitialMediationAdapter(final LoopMeMediationAdapter mediationAdapter,
                                              Activity activity, String appKey) {
        super(mediationAdapter);
        mAppKey = appKey;
        mActivity = activity;
    }

    @Override
    protected void show(Activity activity) {
        if(mInterstitial != null)
            mInterstitial.show();
        else
            interstitialError("Interstitial is not initialized ");
    }

    @Override
    protected void checkForAds(Context context) {

        // On the first call the ad is created and loaded. On later calls, a ready ad is reported
        // as available at once without reloading; an ad that is not ready is loaded again.
        if (mInterstitial == null) prepareAndLoadAd();
        else {
            if (mInterstitial.isReady()) setAdAvailable();
            else loadAd();
        }
    }

    private void loadAd(){
        // Runs on the main thread; it only follows creation, so mInterstitial is non-null here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInterstitial.load(IntegrationType.FYBER);
            }
        });
    }

    private void prepareAndLoadAd() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A `tpn_placement_id` from context data takes precedence over the configured app
                // key. For example, a null or empty value falls back to mAppKey, and if both are
                // empty the request fails with "no_placement_id".
                String placementId = (String)getContextData().get("tpn_placement_id");
                if(StringUtils.nullOrEmpty(placementId)){
                    FyberLogger.d(TAG, "No placement id found in context data, falling back to configs.");
                    placementId = mAppKey;
                }
                if(StringUtils.nullOrEmpty(placementId)){
                    FyberLogger.w(TAG,"no_placement_id");
                    setAdError("no_placement_id");
                    // mInterstitial stays null, so the next checkForAds tries to create the ad
                    // again.
                    return;
                }

                mInterstitial = LoopMeHelper.uniqueInterstitialInstance(mActivity, placementId);

                if(mInterstitial!=null) {
                    // The listener is registered before loading so that the load result reaches
                    // this adapter.
                    mInterstitial.setListener(LoopMeInterstitialMediationAdapter.this);
                    loadAd();
                }else
                    setAdError("Interstitial is not ready");
            }
        });
    }

    @Override
    public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
        setAdAvailable();
    }

    @Override
    public void onLoopMeInterstitialLoadFail(LoopMeInterstitial loopMeInterstitial, LoopMeError loopMeError) {
        // Only the message "No ads found" (in any letter case) counts as no fill; every other load
        // error is passed on with its message.
        if(loopMeError.getMessage().equalsIgnoreCase("No ads found"))
            setAdNotAvailable();
        else
            setAdError(loopMeError.getMessage());
    }

    /**
     * Video completion, leaving the app and expiry produce no mediation event for interstitials.
     */
    @Override
    public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial loopMeInterstitial) {
    }

    @Override
    public void onLoopMeInterstitialShow(LoopMeInterstitial loopMeInterstitial) {
        interstitialShown();
    }

    @Override
    public void onLoopMeInterstitialHide(LoopMeInterstitial loopMeInterstitial) {
        interstitialClosed();
    }

    @Override
    public void onLoopMeInterstitialClicked(LoopMeInterstitial loopMeInterstitial) {
        interstitialClicked();
    }

    @Override
    public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial loopMeInterstitial) {

    }

    @Override
    public void onLoopMeInterstitialExpired(LoopMeInterstitial loopMeInterstitial) {

    }

}
