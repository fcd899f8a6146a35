/*
 * Fragment that plays one video URL full screen and without playback controls, with an
 * indeterminate loading indicator and a ProgressView. onAttach keeps a weak reference to the
 * context, which onCreate needs to build an ExoPlayerWrapper and load the URL taken from the saved
 * state or the arguments. onCreateView attaches that player to the inflated view and posts a step
 * that goes full screen and hides the action bar; onDestroyView undoes both. onPause and onResume
 * pause and seek the player using currentPosition, and onDestroy stops and releases it.
 * NielsenPlayerController drives the loading indicator through showLoading, updateLoadingState and
 * hideLoading.
 */
package com.jalsafen.nielsenplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.jalsafen.nielsenplayer.player.ExoPlayerWrapper;
import com.jalsafen.nielsenplayer.view.ProgressView;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Fragment which plays the video automatically, without playback controls.
 */

public class VideoPlayerFragment extends Fragment {

    private static final String TAG = "NielsenPlayer_" + VideoPlayerFragment.class.getSimpleName();

    private SimpleExoPlayerView playerView = null;
    private ProgressView progressView = null;
    private ProgressBar loadingIndicator = null;
    private PerkWeakReference<Context> contextRef = null;
    private ExoPlayerWrapper playerHolder = null;
    private String videoUrl = null;
    private long currentPosition = 0;
    /**
     * System UI flags captured when full screen is entered, so that leaving full screen restores
     * them.
     */
    private int savedUiVisibility = 0;

    /**
     * Handles both AppCompatActivity's support action bar and the framework action bar; a missing
     * activity or action bar is only logged.
     */
    private void setActionBarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            PerkLogger.logError(TAG, "Cannot get instance of activity for hiding/showing action bar");
        } else {
            if (activity instanceof AppCompatActivity) {
                // AppCompat Activity (like in support library)
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar == null) {
                    PerkLogger.w(TAG, "Cannot get instance of action bar for hiding/showing");
                } else {
                    if (visible) {
                        actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                }
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                if (actionBar == null) {
                    PerkLogger.w(TAG, "Cannot get instance of action bar for hiding/showing");
                } else {
                    if (visible) {
                        actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                }
            }
        }
    }

    /**
     * Entering saves the view's current flags and adds the low-profile, hide-navigation and
     * fullscreen flags; leaving sets the saved flags back. Example: if the saved flags are 0,
     * entering sets the three added flags, and leaving sets 0.
     */
    private void setFullscreen(boolean fullscreen) {
        int mUIFlag = savedUiVisibility;

        if (fullscreen) {
            savedUiVisibility = playerView.getSystemUiVisibility();
            mUIFlag = savedUiVisibility
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        playerView.setSystemUiVisibility(mUIFlag);
    }

    void showLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.release();
        }
    }

    /**
     * The indicator is always hidden, but with demoOnly set the ProgressView is not attached to
     * the player.
     */
    void updateLoadingState(boolean demoOnly) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (!demoOnly && playerHolder != null && progressView != null) {
            progressView.setPlayer(playerHolder.getPlayer());
        }
    }

    void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        if (progressView == null) {
            return;
        }
        progressView.release();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = (contextRef != null) ? contextRef.get() : null;
        if (context == null) {
            PerkLogger.logError(TAG, "Context is not available when nielsen video player fragment is created.");
            return;
        }

        // Restores the position written by onSaveInstanceState; onResume seeks to it when it is
        // above 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("current_position")) {
                currentPosition = savedInstanceState.getLong("current_position");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        contextRef = new PerkWeakReference<>(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives configuration changes, so the player built below is kept
        // and not reloaded when the activity is recreated.
        setRetainInstance(true);

        Context context = (contextRef != null) ? contextRef.get() : null;
        if (context == null) {
            PerkLogger.d(TAG, "Context is not available when nielsen video player fragment is created.");
            return;
        }

        // Saved state takes precedence over the arguments; if it exists but has no "video_url",
        // getString yields null and the method returns without a player.
        Bundle data = savedInstanceState;
        if (data == null) {
            data = getArguments();
            if (data == null || !data.containsKey("video_url")) {
                PerkLogger.d(TAG, "Video URL is not sent while creating fragment");
                return;
            }
        }

        String videoUrl = data.getString("video_url");
        if (TextUtils.isEmpty(videoUrl)) {
            PerkLogger.d(TAG, "Video URL is not sent while creating fragment");
            return;
        }

        this.videoUrl = videoUrl;
        // With no player, the lifecycle methods below skip their playback steps and the view shows
        // only the loading indicator.
        playerHolder = new ExoPlayerWrapper(context);
        playerHolder.load(context, videoUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = (SimpleExoPlayerView) inflater.inflate(R.layout.com_jalsafen_nielsen_player_video_player, container, false);
        progressView = (ProgressView) playerView.findViewById(R.id.progress_view);
        loadingIndicator = (ProgressBar) playerView.findViewById(R.id.com_jalsafen_nielsen_player_loading_indicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        if (playerHolder != null) {
            playerView.setPlayer(playerHolder.getPlayer());
        }
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        // Reset to 0 so that a view destroyed before the posted step runs restores flags 0.
        savedUiVisibility = 0;
        // Posting defers these UI changes until the view has been added to the activity, instead
        // of running them while the view is still being built.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                setFullscreen(true);
                setActionBarVisible(false);
            }
        });
        return playerView;
    }

    /**
     * Stops and releases the player and clears the playback state, so a later onResume on this
     * instance does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (playerHolder != null) {
            playerHolder.getPlayer().stop();
            playerHolder.getPlayer().release();
        }
        playerHolder = null;
        videoUrl = null;
        currentPosition = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        setFullscreen(false);
        setActionBarVisible(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference means onCreate and onActivityCreated find no context unless
        // onAttach runs again first.
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerHolder == null) {
            return;
        }

        playerHolder.getPlayer().setPlayWhenReady(false);
        // The position is read after pausing; the ProgressView is released only once playback has
        // moved past 0.
        currentPosition = playerHolder.getPlayer().getCurrentPosition();
        if (currentPosition > 0) {
            progressView.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerHolder == null) {
            return;
        }
        ExoPlayer player = playerHolder.getPlayer();

        player.setPlayWhenReady(true);
        // Seeking only for a positive position leaves a fresh video at its start and reattaches
        // the ProgressView that onPause released.
        if (currentPosition > 0) {
            player.seekTo(currentPosition);
            progressView.setPlayer(player);
        }
    }

    /**
     * The position and URL written here are read back by onActivityCreated and onCreate when the
     * fragment is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("current_position", currentPosition);
        outState.putString("video_url", videoUrl);
    }
}
