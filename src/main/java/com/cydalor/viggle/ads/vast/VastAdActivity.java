/*
 * Full-screen activity that plays a VAST video ad through the Google IMA SDK, acting itself as
 * IMA's VideoAdPlayer. onCreate reads the ad model and ad unit from the intent extras, sets up a
 * VideoPlayerFragment and requests ads using the ad's video URL. IMA then returns an AdsManager,
 * which is initialised and, on LOADED, started. Playback calls from IMA are forwarded to the
 * fragment, and the fragment's state changes are sent back to IMA's registered callbacks.
 * ALL_ADS_COMPLETED or any ad error leads to onVideoCompleted, which reports the outcome through
 * onAdFinished, tears everything down and finishes.
 */
package com.cydalor.viggle.ads.vast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cydalor.viggle.ads.AdActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.fragments.VideoPlayerFragment;
import com.cydalor.viggle.util.ViggleLog;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.cydalor.viggle.R;

import java.util.ArrayList;
import java.util.List;

public class VastAdActivity extends AdActivity implements VideoPlayerFragment.OnVideoPlayerStateChangedCallback, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener, VideoAdPlayer {

    /**
     * Found or created in onCreate, added to the container only in playAd, and set to null in
     * destroy.
     */
    private VideoPlayerFragment mVideoPlayerFragment = null;
    private ProgressBar mLoadingIndicator = null;

    private AdUnit mAdUnit = null;
    private AdModel mAd = null;
    private AdsManager mAdsManager = null;
    /**
     * Created lazily in addCallback to hold IMA's player callbacks; cleared and set to null in
     * destroy.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);

        FrameLayout lAdContainer = (FrameLayout) findViewById(R.id.video_player_container);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // After the activity is recreated, the fragment may already be registered under this tag,
        // in which case that instance is used.
        Fragment lFragment = getSupportFragmentManager().findFragmentByTag("vast_video_player_fragment");
        if (lFragment != null && lFragment instanceof VideoPlayerFragment) {
            // reuse the player fragment if it already exists
            mVideoPlayerFragment = (VideoPlayerFragment) lFragment;
        } else {
            mVideoPlayerFragment = new VideoPlayerFragment();
        }

        Intent lIntent = getIntent();
        // Each early exit reports a failed, unfinished ad through onAdFinished, passing whatever
        // has been read so far, then finishes the activity.
        if (lIntent == null) {
            ViggleLog.logError("VastAdActivity", "Valid intent is not available when activity is opened.");
            onAdFinished(null, null, true, false);
            finish();
            return;

        }
        Bundle lExtras = lIntent.getExtras();
        if (lExtras == null) {
            ViggleLog.logError("VastAdActivity", "Valid data is not available when activity is opened.");
            onAdFinished(null, null, true, false);
            finish();
            return;
        }

        mAd = lExtras.getParcelable("ad_model");

        if (mAd == null) {
            ViggleLog.logError("VastAdActivity", "Valid ad details are not available when activity is opened.");
            onAdFinished(null, null, true, false);
            finish();
            return;
        }

        // The ad unit is read after the ad so that its failure report can still include the ad.
        mAdUnit = (AdUnit) lExtras.getSerializable("ad_unit");
        if (mAdUnit == null) {
            ViggleLog.logError("VastAdActivity", "Valid ad unit is not available when activity is opened.");
            onAdFinished(null, mAd, true, false);
            finish();
            return;
        }

        // set up video player fragment
        mVideoPlayerFragment.setShouldPromptUserToKeepWatchingVideo(lExtras.getBoolean("should_prompt_user_to_finish_video", true));
        mVideoPlayerFragment.setOnVideoPlayerStateChangedCallback(this);
        mVideoPlayerFragment.setActivityHasActionBar(false);

        // start retrieving ad from the server
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        // Both listeners are added before requestAds so the loaded and error events reach this
        // activity.
        AdsLoader lAdsLoader = sdkFactory.createAdsLoader(this, sdkFactory.createImaSdkSettings());

        lAdsLoader.addAdErrorListener(this);
        lAdsLoader.addAdsLoadedListener(this);

        // Create the ad display container with this activity as the video ad player
        AdDisplayContainer lAdDisplayContainer = sdkFactory.createAdDisplayContainer();
        // This activity is the player, so IMA's playback calls arrive at loadAd, playAd, pauseAd
        // and the methods after them.
        lAdDisplayContainer.setPlayer(this);
        lAdDisplayContainer.setAdContainer(lAdContainer);

        // Build the ad request with all the required parameters
        AdsRequest request = sdkFactory.createAdsRequest();
        // The ad model's video URL is used as the VAST ad tag URL.
        request.setAdTagUrl(mAd.getVideoUrl());
        request.setAdDisplayContainer(lAdDisplayContainer);
        lAdsLoader.requestAds(request);
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public int getVolume() {
        // TODO: implement
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();

        ViggleLog.d("VastAdActivity", "Someone has paused the activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing false suppresses the missing-fragment and missing-manager logs, since
        // onVideoCompleted may already have torn both down before the activity is destroyed.
        destroy(false);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // A null event or error only skips the log line; the ad is still ended as an error.
        if (adErrorEvent != null) {
            AdError lError = adErrorEvent.getError();
            if (lError != null) {
                AdError.AdErrorCode lErrorCode = lError.getErrorCode();
                String lErrorMessage = lError.getMessage();
                Throwable lCause = lError.getCause();
                ViggleLog.logErrorWithCause("VastAdActivity", "Error code: " + lErrorCode + "\tMessage:" + lErrorMessage, lCause);
            }
        }

        // any ad error finishes the ad and closes the activity
        onVideoCompleted(VideoPlayerFragment.VideoPlayerState.ERROR);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        ViggleLog.d("VastAdActivity", "Ads manager loaded.");

        // The manager is kept so LOADED can start it and destroy can release it; this activity
        // also receives the manager's own errors and events.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);

        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        ViggleLog.d("VastAdActivity", "onAdEvent: " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                // If LOADED arrives with no manager stored, it is only logged and the ad never
                // starts.
                if (mAdsManager != null) {
                    mAdsManager.start();
                } else {
                    ViggleLog.logError("VastAdActivity", "Ads manager is not available for start");
                }
                break;
            case STARTED:
                mLoadingIndicator.setVisibility(View.GONE);
                AdController.INSTANCE.updateAdState(this, mAdUnit, mAd, AdModel.AdState.AD_STARTED);
                break;
            case ALL_ADS_COMPLETED:
                // Posted to the UI thread because onVideoCompleted commits a fragment transaction
                // and finishes the activity; the fragment's current state decides whether the ad
                // counts as finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVideoCompleted(mVideoPlayerFragment.getCurrentState());
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void playAd() {
        FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Uses the same tag that onCreate and destroy look up; commitAllowingStateLoss lets the
        // add go through even after the activity state has been saved.
        lFragmentTransaction.add(R.id.video_player_container, mVideoPlayerFragment, "vast_video_player_fragment");
        lFragmentTransaction.addToBackStack("vast_video_player_fragment");
        lFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void stopAd() {
        mVideoPlayerFragment.stopPlaying();
    }

    @Override
    public void loadAd(String aUrl) {
        mVideoPlayerFragment.setVideoUrl(aUrl);
    }

    @Override
    public void pauseAd() {
        mVideoPlayerFragment.pause();

        ViggleLog.d("VastAdActivity", "Someone has paused the video in the video player.");
    }

    @Override
    public void resumeAd() {
        mVideoPlayerFragment.resumePlaying();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        if (mAdCallbacks == null) {
            mAdCallbacks = new ArrayList<>();
        }

        mAdCallbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        // The checks short-circuit, so remove is only tried on a non-empty list; a callback that
        // was never added only logs a warning.
        if (mAdCallbacks == null || mAdCallbacks.isEmpty() || !mAdCallbacks.remove(videoAdPlayerCallback)) {
            ViggleLog.w("VastAdActivity", "Callback is never added before.");
        }
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        int lDuration = mVideoPlayerFragment.getDuration();
        // A duration of zero or less reports "not ready". Otherwise, for example, position 12000
        // and duration 30000 give VideoProgressUpdate(12000, 30000).
        if (lDuration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        int lCurrentPosition = mVideoPlayerFragment.getCurrentPosition();

        return new VideoProgressUpdate(lCurrentPosition, lDuration);
    }

    @Override
    public void onVideoPlayerStateChanged(VideoPlayerFragment.VideoPlayerState aState) {
        // Before IMA adds any callback, state changes are dropped.
        if (mAdCallbacks == null || mAdCallbacks.isEmpty()) {
            return;
        }

        for (VideoAdPlayerCallback lCallback : mAdCallbacks) {
            // FINISHED and ABORTED both end the ad for IMA; a state with no case here is not
            // forwarded.
            switch (aState) {
                case STARTED:
                    lCallback.onPlay();
                    break;
                case PAUSED:
                    lCallback.onPause();
                    break;
                case RESUMED:
                    lCallback.onResume();
                    break;
                case ERROR:
                    lCallback.onError();
                    break;
                case FINISHED:
                case ABORTED:
                    lCallback.onEnded();
                    break;
            }
        }
    }

    /**
     * aAdCompleted only decides whether a missing fragment or manager is logged; all fields are
     * cleared either way, so running it a second time from onDestroy finds nothing left to
     * release.
     */
    private void destroy(boolean aAdCompleted) {
        Fragment lFragment = getSupportFragmentManager().findFragmentByTag("vast_video_player_fragment");
        if (lFragment != null && lFragment instanceof VideoPlayerFragment) {
            FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();
            lFragmentTransaction.remove(lFragment);
            lFragmentTransaction.commitAllowingStateLoss();
        } else if (aAdCompleted) {
            ViggleLog.logError("VastAdActivity", "Video player fragment is not available.");
        }

        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        } else if (aAdCompleted) {
            ViggleLog.logError("VastAdActivity", "Ad manager is not available for destroying.");
        }

        if (mAdCallbacks != null) {
            mAdCallbacks.clear();
            mAdCallbacks = null;
        }

        mAd = null;
        mAdUnit = null;
        mVideoPlayerFragment = null;
    }

    private void onVideoCompleted(VideoPlayerFragment.VideoPlayerState aVideoState) {
        // ERROR sets only the error flag, FINISHED sets only the finished flag, and ABORTED or any
        // other state leaves both false.
        boolean lHadErrorOccurred = (VideoPlayerFragment.VideoPlayerState.ERROR == aVideoState);
        boolean lDidUserFinishTheAd = (VideoPlayerFragment.VideoPlayerState.FINISHED == aVideoState);

        // Must come before destroy, which sets the ad unit and ad to null.
        onAdFinished(mAdUnit, mAd, lHadErrorOccurred, lDidUserFinishTheAd);

        destroy(true);

        VastAdActivity.this.finish();
    }
}
