/*
 * Shows a full-screen video player fragment over an activity and reports its progress to one
 * listener at a time. playVideo checks the activity, fragment manager and URL, and stores the
 * activity and listener in the singleton's fields. It then configures a tagged VideoPlayerFragment
 * and adds it with a back stack entry if it is not already added. A fresh
 * OnVideoPlayerStateChangedCallbackImpl turns the fragment's state changes into listener calls; on
 * finish, abort or error it pops the back stack, notifies the listener and drops both stored
 * references. hasVideoPlayerHandledBackPress asks the visible player fragment whether it consumed
 * a back press.
 */
package com.cydalor.viggle.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.fragments.VideoPlayerFragment;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.PerkLogger;

/**
 * This controller class is responsible for managing video player cycle.
 *
 */
public enum  VideoPlayerController {

    INSTANCE;

    private static final String TAG = "VideoPlayerController";
    /**
     * Used both to find an existing player fragment and to name its back stack entry.
     */
    private static final String TAG_VIDEO_PLAYER_FRAGMENT = "video_player_fragment";

    /**
     * onVideoCompleted(isFinished, hasError) receives (true, false) when playback finished,
     * (false, false) when it was aborted, and (false, true) on error, including every early exit
     * in playVideo.
     */
    public static interface OnVideoProgressListener {
        void onVideoStarted();

        void onVideoBuffered();

        void onVideoCompleted(boolean isFinished, boolean hasError);
    }

    /**
     * Shared by the singleton and read by the callback at event time, so a later playVideo call
     * replaces the targets that an earlier player's callback would notify.
     */
    private ViggleWeakReference<OnVideoProgressListener> mOnVideoProgressListenerRef = null;
    private ViggleWeakReference<FragmentActivity> mActivityRef = null;

    /**
     * The NewApi suppression covers isDestroyed(), which is only called after the SDK check
     * confirms that it exists.
     */
    @SuppressLint("NewApi")
    public void playVideo(FragmentActivity activity, String videoURL, boolean shouldDisallowVideoAbort, boolean shouldShowPromptToKeepWatchingVideo, OnVideoProgressListener onVideoProgressListener) {
        // Every early exit reports (false, true) directly to the listener passed in, because
        // nothing has been stored yet.
        if(activity == null) {
            ViggleLog.logError(TAG, "There is no valid activity for playing video");
            if(onVideoProgressListener != null) {
                onVideoProgressListener.onVideoCompleted(false, true);
            }
            return;
        } else {
            boolean isActivityInBadState;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isActivityInBadState = activity.isDestroyed();
            } else {
                // Activity.isDestroyed() is unavailable here, so rely on the base activity's own flag.
                if(activity instanceof ViggleBaseActivity) {
                    ViggleBaseActivity viggleBaseActivity = (ViggleBaseActivity) activity;
                    isActivityInBadState = viggleBaseActivity.isActivityDestroyed();
                } else {
                    // Other activities on older versions are treated as alive.
                    isActivityInBadState = false;
                }
            }

            if(isActivityInBadState) {
                PerkLogger.e(TAG, "Activity is destroyed that's why we don't want to play video any more within that activity.");
                if(onVideoProgressListener != null) {
                    onVideoProgressListener.onVideoCompleted(false, true);
                }
                return;
            }
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(fragmentManager == null) {
            ViggleLog.logError(TAG, "There is no valid fragment manager for playing video");
            if(onVideoProgressListener != null) {
                onVideoProgressListener.onVideoCompleted(false, true);
            }
            return;
        }

        if(TextUtils.isEmpty(videoURL)) {
            ViggleLog.logError(TAG, "There is no valid URL for playing video");
            if(onVideoProgressListener != null) {
                onVideoProgressListener.onVideoCompleted(false, true);
            }
            return;
        }

        // Old references are cleared before the new ones are stored; a null listener leaves the
        // field null, so completions are then not reported.
        clearActivityReference();
        mActivityRef = new ViggleWeakReference<FragmentActivity>(activity);

        clearOnVideoProgressListenerReference();
        if(onVideoProgressListener != null) {
            mOnVideoProgressListenerRef = new ViggleWeakReference<OnVideoProgressListener>(onVideoProgressListener);
        }

        VideoPlayerFragment videoPlayerFragment = null;
        // An existing fragment under the tag is reused and only reconfigured, so a second call
        // while the player is shown changes its URL and options without adding another fragment.
        Fragment videoPlayerFragmentTemp = fragmentManager.findFragmentByTag(TAG_VIDEO_PLAYER_FRAGMENT);
        if(videoPlayerFragmentTemp != null && videoPlayerFragmentTemp instanceof VideoPlayerFragment) {
            videoPlayerFragment = (VideoPlayerFragment) videoPlayerFragmentTemp;
        }

        if(videoPlayerFragment == null) {
            videoPlayerFragment = new VideoPlayerFragment();
        }

        videoPlayerFragment.setVideoUrl(videoURL);
        videoPlayerFragment.setShouldPromptUserToKeepWatchingVideo(shouldShowPromptToKeepWatchingVideo);
        videoPlayerFragment.setShouldDisallowVideoToBeAborted(shouldDisallowVideoAbort);
        // A new callback per call resets the started flag, so each playback can report
        // onVideoStarted once.
        videoPlayerFragment.setOnVideoPlayerStateChangedCallback(new OnVideoPlayerStateChangedCallbackImpl());

        boolean isActionBarSupported;
        // AppCompat activities are asked for their support action bar and others for the framework
        // one; the fragment is only told whether one exists.
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            isActionBarSupported = actionBar != null;
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            isActionBarSupported = actionBar != null;
        }
        videoPlayerFragment.setActivityHasActionBar(isActionBarSupported);

        if(!videoPlayerFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, videoPlayerFragment, TAG_VIDEO_PLAYER_FRAGMENT);
            fragmentTransaction.addToBackStack(TAG_VIDEO_PLAYER_FRAGMENT);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, where commit() would throw. The back stack entry is what onVideoCompleted
            // pops to remove the player.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when a visible VideoPlayerFragment is found under the tag and reports that
     * it handled the back press. A null activity, a missing manager, or a hidden or absent
     * fragment gives false.
     */
    public boolean hasVideoPlayerHandledBackPress(FragmentActivity activity) {
        boolean hasVideoPlayerHandledBackPressEvent = false;
        if(activity == null) {
            ViggleLog.logError(TAG, "There is no valid activity for playing video");
            return hasVideoPlayerHandledBackPressEvent;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(fragmentManager == null) {
            ViggleLog.logError(TAG, "There is no valid fragment manager for playing video");
            return hasVideoPlayerHandledBackPressEvent;
        }

        VideoPlayerFragment videoPlayerFragment = null;
        Fragment videoPlayerFragmentTemp = fragmentManager.findFragmentByTag(TAG_VIDEO_PLAYER_FRAGMENT);
        if(videoPlayerFragmentTemp != null && (videoPlayerFragmentTemp instanceof VideoPlayerFragment) && videoPlayerFragmentTemp.isVisible()) {
            videoPlayerFragment = (VideoPlayerFragment) videoPlayerFragmentTemp;
        }

        if((videoPlayerFragment != null) && videoPlayerFragment.hasHandledBackPressEvent()) {
            hasVideoPlayerHandledBackPressEvent = true;
        }
        return hasVideoPlayerHandledBackPressEvent;
    }

    private class OnVideoPlayerStateChangedCallbackImpl implements VideoPlayerFragment.OnVideoPlayerStateChangedCallback {

        /**
         * Held per callback instance, so repeated STARTED events within one playback notify the
         * listener only the first time.
         */
        private boolean mIsVideoStarted = false;

        @Override
        public void onVideoPlayerStateChanged(VideoPlayerFragment.VideoPlayerState newState) {
            OnVideoProgressListener onVideoProgressListener;

            switch(newState) {
                case STARTED:
                    if(!mIsVideoStarted) {
                        onVideoProgressListener = null;
                        if(mOnVideoProgressListenerRef != null) {
                            onVideoProgressListener = mOnVideoProgressListenerRef.get();
                        }
                        if(onVideoProgressListener != null) {
                            onVideoProgressListener.onVideoStarted();
                        }
                    }
                    mIsVideoStarted = true;
                    break;
                // Unlike STARTED, every BUFFERED event is passed on.
                case BUFFERED:
                    onVideoProgressListener = null;
                    if(mOnVideoProgressListenerRef != null) {
                        onVideoProgressListener = mOnVideoProgressListenerRef.get();
                    }
                    if(onVideoProgressListener != null) {
                        onVideoProgressListener.onVideoBuffered();
                    }
                    break;
                case FINISHED:
                    onVideoCompleted(true, false);
                    break;
                case ABORTED:
                    onVideoCompleted(false, false);
                    break;
                case ERROR:
                    onVideoCompleted(false, true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Pops the top back stack entry, which removes the player when nothing was pushed after
         * it. It then clears the activity reference before notifying the listener and clears the
         * listener last, so a later event from the same player finds no targets.
         */
        private void onVideoCompleted(boolean isFinished, boolean hasError) {
            FragmentActivity activity = null;
            if(mActivityRef != null) {
                activity = mActivityRef.get();
            }

            if(activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if(fragmentManager != null) {
                    // popBackStackImmediate performs the pop synchronously, so the fragment is
                    // removed before the listener hears of the completion.
                    fragmentManager.popBackStackImmediate();
                } else {
                    ViggleLog.logError(TAG, "Fragment manager is not available for removing fragment.");
                }
            } else {
                ViggleLog.logError(TAG, "Activity is not available for removing fragment");
            }
            clearActivityReference();

            OnVideoProgressListener onVideoProgressListener = null;
            if(mOnVideoProgressListenerRef != null) {
                onVideoProgressListener = mOnVideoProgressListenerRef.get();
            }
            if(onVideoProgressListener != null) {
                onVideoProgressListener.onVideoCompleted(isFinished, hasError);
            }
            clearOnVideoProgressListenerReference();
        }
    }

    private void clearActivityReference() {
        if(mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
    }

    private void clearOnVideoProgressListenerReference() {
        if(mOnVideoProgressListenerRef != null) {
            mOnVideoProgressListenerRef.clear();
            mOnVideoProgressListenerRef = null;
        }
    }
}
