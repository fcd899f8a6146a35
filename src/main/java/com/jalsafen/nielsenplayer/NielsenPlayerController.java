/*
 * Singleton that plays one video at a time by placing a VideoPlayerFragment over the activity's
 * content view and relaying playback events to a listener held through a weak reference. playVideo
 * checks the device, the SDK state and the URL, then stores the listener and activity and adds the
 * fragment. The event methods update the fragment's loading indicator, remove the fragment and
 * notify the listener. The shared fields playerFragment, listenerRef and activityRef describe the
 * current playback, and a non-null playerFragment is what onBackPressed reports.
 */
package com.jalsafen.nielsenplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.nielsenplayer.nielsen.OnNielsenSDKInitializedListener;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Controls the Nielsen video player. This is a singleton class, use {@link #INSTANCE}.
 */

public class NielsenPlayerController {

    public static NielsenPlayerController INSTANCE = new NielsenPlayerController();
    private static final String TAG = "NielsenPlayer_" + NielsenPlayerController.class.getSimpleName();

    private PerkWeakReference<FragmentActivity> activityRef = null;
    private PerkWeakReference<OnVideoStateChangeListener> listenerRef = null;
    private VideoPlayerFragment playerFragment = null;
    /**
     * Set by setActionBarDetails and only returned by this class; nothing here reads its contents.
     */
    private ActionBarDetails actionBarDetails = null;

    private NielsenPlayerController() {
    }

    /**
     * The URL travels in the fragment's arguments under "video_url", the key
     * VideoPlayerFragment.onCreate reads back.
     */
    private void addPlayerFragment(final FragmentActivity activity, final String videoUrl) {
        PerkLogger.d(TAG, "Creating new video player fragment.");
        playerFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        playerFragment.setArguments(bundle);
        // Committing after the activity has saved its state throws IllegalStateException; that
        // failure is reported to the listener as a start event with error set to true.
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, playerFragment);
            transaction.addToBackStack("com_jalsafen_nielsen_video_player");
            transaction.commit();
        } catch (IllegalStateException e) {
            PerkLogger.w(TAG, "Cannot play video because failed to add fragment", e);
            playerFragment = null;
            notifyVideoStarted(true);
        }
    }

    /**
     * Clearing the old reference first means a listener from an earlier playVideo call gets no
     * events from this one.
     */
    private void setListener(final OnVideoStateChangeListener listener) {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        listenerRef = new PerkWeakReference<>(listener);
    }

    private void notifyVideoStarted(boolean error) {
        OnVideoStateChangeListener listener = (listenerRef != null) ? listenerRef.get() : null;
        if (listener == null) {
            PerkLogger.w(TAG, "Listener is not valid any more, that's why not sending the event that video has started.");
            return;
        }
        listener.onVideoStarted(error);
    }

    /**
     * listenerRef is dropped here, so each stored listener gets at most one finish event, and any
     * later start or finish events are only logged.
     */
    private void notifyVideoFinished(boolean success, boolean error) {
        OnVideoStateChangeListener listener = (listenerRef != null) ? listenerRef.remove() : null;
        listenerRef = null;
        if (listener == null) {
            PerkLogger.w(TAG, "Listener is not valid any more, that's why not sending the event that video has finished.");
            return;
        }
        listener.onVideoFinished(success, error);
    }

    /**
     * The stored activity reference is cleared on every call, even when there is no fragment to
     * remove.
     */
    private void removePlayerFragment() {
        FragmentActivity fragmentActivity = (activityRef != null) ? activityRef.remove() : null;
        activityRef = null;
        if (playerFragment == null) {
            PerkLogger.logError(TAG, "Video player fragment is not valid, that's why cannot remove video player fragment from the activity.");
            return;
        }
        // The fragment's current activity is preferred over the stored one, since the retained
        // fragment may have been moved to a recreated activity; the stored activity is only a
        // fallback.
        FragmentActivity fragmentHolderActivity = playerFragment.getActivity();
        if (fragmentHolderActivity == null) {
            PerkLogger.logError(TAG, "Activity with which fragment is associated is not valid any more.");
            if (fragmentActivity == null) {
                PerkLogger.logError(TAG, "Activity is not valid any more, that's why cannot remove video player fragment from the activity.");
                playerFragment = null;
                return;
            }
            fragmentHolderActivity = fragmentActivity;
        }
        final FragmentActivity activity = fragmentHolderActivity;
        // playerFragment stays set until this runnable has run; commitAllowingStateLoss lets the
        // removal go through even after the activity has saved its state.
        fragmentHolderActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(playerFragment);
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    PerkLogger.w(TAG, "Cannot remove video player fragment", e);
                } finally {
                    playerFragment = null;
                }
            }
        });
    }

    public ActionBarDetails getActionBarDetails() {
        return actionBarDetails;
    }

    /**
     * The fragment removal may be queued on the UI thread, so the listener can hear about the
     * finish before the fragment is gone; demoOnly reaches the listener as its error flag.
     */
    public void handleVideoFinished(boolean success, boolean demoOnly) {
        PerkLogger.d(TAG, "Processing video finished event");
        if (playerFragment != null) {
            playerFragment.hideLoading();
        } else {
            PerkLogger.logError(TAG, "Video player fragment is not valid, that's why cannot notify that video has stopped playing.");
        }
        removePlayerFragment();
        notifyVideoFinished(success, demoOnly);
    }

    public void notifyVideoBuffering() {
        if (playerFragment != null) {
            playerFragment.showLoading();
        } else {
            PerkLogger.logError(TAG, "Video player fragment is not valid, that's why cannot notify that video is buffering.");
        }
    }

    /**
     * With error set, the listener gets a start event whose error flag is demoOnly; with demoOnly
     * set, the fragment is also removed.
     */
    public void notifyVideoStopped(boolean error, boolean demoOnly) {
        if (playerFragment != null) {
            playerFragment.updateLoadingState(demoOnly);
        } else {
            PerkLogger.logError(TAG, "Video player fragment is not valid, that's why cannot notify that video has stopped playing.");
        }
        if (demoOnly) {
            removePlayerFragment();
        }

        if (error) {
            notifyVideoStarted(demoOnly);
        }
    }

    /**
     * Initialize Nielsen SDK by giving app id
     */
    public void initialize(Activity activity, String appId, OnNielsenSDKInitializedListener listener) {
        // Below Jelly Bean, or with a null or empty appId, this returns without handing the
        // listener to NielsenManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            PerkLogger.logError(TAG, "SDK is not supported for " + Build.VERSION.RELEASE + " devices");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            PerkLogger.logError(TAG, "Invalid app ID is sent for initializing SDK: '" + appId + "'");
            return;
        }
        NielsenManager.INSTANCE.initialize(activity, appId, listener);
    }

    /**
     * Returns true while a player fragment is held, including the time after a removal has been
     * queued but before it has run.
     */
    public boolean onBackPressed() {
        return (playerFragment != null);
    }

    /**
     * On unsupported devices, before SDK initialization or without a video URL,
     * listener.onVideoFinished(false, true) is called right away and the listener is not stored.
     * listener must be non-null.
     */
    public void playVideo(final FragmentActivity fragmentActivity, String videoUrl, final OnVideoStateChangeListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            PerkLogger.logError(TAG, "SDK is not supported for " + Build.VERSION.RELEASE + " devices");
            listener.onVideoFinished(false, true);
            return;
        }
        if (!NielsenManager.INSTANCE.isInitialized()) {
            PerkLogger.logError(TAG, "SDK is not initialized and we have requested for playing ad");
            listener.onVideoFinished(false, true);
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            PerkLogger.logError(TAG, "Invalid video URL is sent for playing video: '" + videoUrl + "'");
            listener.onVideoFinished(false, true);
            return;
        }
        setListener(listener);
        activityRef = new PerkWeakReference<>(fragmentActivity);
        addPlayerFragment(fragmentActivity, videoUrl);
    }

    public void setActionBarDetails(ActionBarDetails details) {
        actionBarDetails = details;
    }
}
