/*
 * Serves rewarded video through the same LoopMeInterstitial SDK type, using the configured app key
 * directly as the placement. videosAvailable runs on the main thread: it creates the instance
 * once, validates at once if an ad is already ready, and otherwise loads. Load callbacks become
 * validation results. Playback callbacks become started, played and closed notifications.
 */
package com.fyber.mediation.loopme.rv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.loopme.LoopMeMediationAdapter;
import com.fyber.mediation.loopme.utils.LoopMeHelper;
import com.loopme.IntegrationType;
import com.loopme.LoopMeInterstitial;
import com.loopme.common.LoopMeError;

public class LoopMeRewardedVideoMediationAdapter extends RewardedVideoMediationAdapter<LoopMeMediationAdapter>
        implements LoopMeInterstitial.Listener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppKey;
    private LoopMeInterstitial mInterstitial;
    private Activity mActivity;

    public LoopMeRewardedVideoMediationAdapter(final LoopMeMediationAdapter mediationAdapter, Activity act, String appKey) {
        super(mediationAdapter);
        mAppKey = appKey;
        mActivity = act;
    }

    @Override
    public void videosAvailable(Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mInterstitial == null) {
                    // The helper's result is not checked here; loadRewardedVideo skips a null
                    // instance, and mInterstitial then stays null, so the next call tries creation
                    // again.
                    mInterstitial = LoopMeHelper.uniqueInterstitialInstance(mActivity, mAppKey);
                    loadRewardedVideo();
                } else {
                    // A ready ad is validated without another load.
                    if (mInterstitial.isReady()) sendValidationEvent(TPNVideoValidationResult.Success);
                    else loadRewardedVideo();
                }

            }
        });
    }

    @Override
    public void startVideo(Activity activity) {
        // Only a null check is made before showing; readiness was already reported through
        // validation.
        if(mInterstitial!=null){
            mInterstitial.show();
        }
        else notifyVideoError();
    }

    private void loadRewardedVideo(){
        if(mInterstitial!=null) {
            // The listener is set again on every load, not only when the instance is created.
            mInterstitial.setListener(this);
            mInterstitial.load(IntegrationType.FYBER);
        }
    }

    /**
     * Clicks and leaving the app are not reported for rewarded video.
     */
    @Override
    public void onLoopMeInterstitialClicked(LoopMeInterstitial loopMeInterstitial) {

    }

    @Override
    public void onLoopMeInterstitialLoadSuccess(LoopMeInterstitial loopMeInterstitial) {
        sendValidationEvent(TPNVideoValidationResult.Success);
    }

    @Override
    public void onLoopMeInterstitialLoadFail(LoopMeInterstitial loopMeInterstitial, LoopMeError loopMeError) {
        // The message "No ads found" (any letter case) maps to NoVideoAvailable; any other error
        // maps to Error.
        if(loopMeError.getMessage().equalsIgnoreCase("No ads found"))
            sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
        else
            sendValidationEvent(TPNVideoValidationResult.Error);
    }

    @Override
    public void onLoopMeInterstitialShow(LoopMeInterstitial loopMeInterstitial) {
        notifyVideoStarted();
    }

    @Override
    public void onLoopMeInterstitialHide(LoopMeInterstitial loopMeInterstitial) {
        notifyCloseEngagement();
    }

    @Override
    public void onLoopMeInterstitialVideoDidReachEnd(LoopMeInterstitial loopMeInterstitial) {
        // Reaching the end of the video marks it as played; closing it is reported separately by
        // onLoopMeInterstitialHide.
        setVideoPlayed();
    }

    @Override
    public void onLoopMeInterstitialLeaveApp(LoopMeInterstitial loopMeInterstitial) {

    }

    @Override
    public void onLoopMeInterstitialExpired(LoopMeInterstitial loopMeInterstitial) {

    }
}
