/*
 * Plays a Nielsen video ad once the Nielsen SDK reports it is ready, and reports the outcome to
 * the ad player. The constructor keeps a weak reference to the calling activity and lets the
 * sensor choose orientation. onNielsenSDKInitialized then starts playback with this object as the
 * state listener. The start and finish callbacks either mark the ad started through AdController
 * or end it through onAdFinished, which restores portrait before notifying the AdPlayer.
 */
package com.cydalor.viggle.ads.nielsen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdPlayer;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.util.ApplicationUtil;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.OnVideoStateChangeListener;
import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

@AnonymousClassAnnotation
public class NielsenVideoPlayer implements OnVideoStateChangeListener, OnNielsenSDKInitializedListener {
    private static final String LOG_TAG = NielsenVideoPlayer.class.getSimpleName();

    /**
     * Held weakly so a pending video callback does not keep the calling screen alive; it is read
     * only through getActivity.
     */
    private final PerkWeakReference<FragmentActivity> mCallingActivityRef;
    private final  AdUnit mAdUnit;
    private final AdModel mAd;
    private final AdPlayer mAdPlayer;
    public NielsenVideoPlayer(final FragmentActivity callingActivity, final AdUnit adUnit, final AdModel ad,
                              final AdPlayer adPlayer) {
        mCallingActivityRef = new PerkWeakReference<>(callingActivity);
        mAdUnit = adUnit;
        mAd = ad;
        mAdPlayer = adPlayer;

        // Let the sensor decide the orientation while playing Nielsen video
        callingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onNielsenSDKInitialized() {
        // Nielsen SDK is initialized, now start playing the Nielsen video.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Passing this registers the object for the onVideoStarted and onVideoFinished
            // callbacks below.
            NielsenPlayerController.INSTANCE.playVideo(activity, mAd.getVideoUrl(), this);
        } else {
            PerkLogger.logError(LOG_TAG, "Unable to play Nielsen video because fragment activity is not valid any more.");
        }
    }

    @Override
    public void onVideoStarted(final boolean nielsenCloseButtonShown) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }

        // Check if Nielsen video player has close video close button and it has been clicked by user.
        if (nielsenCloseButtonShown) {
            onAdFinished(fragmentActivity, false, true); // Playing the video has finished.
        } else {
            AdController.INSTANCE.updateAdState(fragmentActivity, mAdUnit, mAd, AdModel.AdState.AD_STARTED);
        }
    }

    @Override
    public void onVideoFinished(final boolean completed, final boolean skipped) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        onAdFinished(fragmentActivity, completed, skipped);
    }

    /**
     * Returns the calling activity while the weak reference still holds it. Otherwise it falls
     * back to the application's current activity if that is a FragmentActivity, and returns null
     * if neither exists, in which case every caller returns silently.
     */
    private FragmentActivity getActivity() {
        FragmentActivity fragmentActivity = mCallingActivityRef.remove();
        if (fragmentActivity == null) {
            PerkLogger.e(LOG_TAG, "Activity is not valid when video is finished.");

            // Try to use current activity reference
            Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity)currentActivity;
            } else {
                PerkLogger.logError(LOG_TAG, "Current activity is not valid any more.");
                return null;
            }
        }
        return fragmentActivity;
    }


    private void onAdFinished(final Activity activity, final boolean completed, final boolean skipped) {
        // Portrait is restored first, undoing the sensor orientation set in the constructor,
        // before the ad player takes over. Every finish from this class passes true as the last
        // argument.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Notify ad player of finishing Nielsen video.
        mAdPlayer.onAdFinished(activity, mAdUnit, mAd, completed, skipped, true);
    }
}
