/*
 * Runs full-screen video in a ViggleVideoView with a MediaController and reports its progress as
 * VideoPlayerState values to one optional callback. onCreateView wires the view's media listeners,
 * applies any stored URL and posts a step that hides the system bars and action bar. onPrepared
 * then starts playback, and the info, completion and error listeners move the state on from there.
 * Every path that ends playback calls onVideoCompleted first, which restores the system UI, the
 * action bar and portrait orientation before the final state is notified. Back presses go through
 * hasHandledBackPressEvent, which may pause and show a nested confirmation dialog.
 */
package com.cydalor.viggle.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleAlertDialog;
import com.cydalor.viggle.view.ViggleVideoView;

public class VideoPlayerFragment extends Fragment implements

        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        View.OnKeyListener,
        MediaController.MediaPlayerControl {

    /**
     * States passed to the callback; pause, resumePlaying and stopPlaying treat ABORTED, FINISHED
     * and ERROR as terminal and do nothing once one is reached.
     */
    public enum VideoPlayerState {
        INITIALIZING,
        PREPARED,
        STARTED,
        BUFFERED,
        PAUSED,
        RESUMED,
        FINISHED,
        ABORTED,
        ERROR
    }

    /**
     * Called on every notification, including repeats of the same state; onCreateView reports
     * INITIALIZING even though the field already starts with that value.
     */
    public interface OnVideoPlayerStateChangedCallback {
        void onVideoPlayerStateChanged(VideoPlayerState videoPlayerState);
    }

    private static final String TAG = "VideoPlayerFragment";

    /**
     * Root of the inflated layout; its width and height are the area that updateVideoViewLayout
     * fits the video into.
     */
    private View mFragmentView = null;
    private ViggleVideoView mVideoView = null;
    private MediaController mMediaController = null;

    private String mVideoUrl = null;
    /**
     * When true, a back press before 90% of the duration pauses playback and asks for confirmation
     * instead of stopping.
     */
    private boolean mShouldPromptUserToKeepWatchingVideo = false;
    /**
     * When true, hasHandledBackPressEvent consumes every back press and leaves playback running.
     */
    private boolean mShouldDisallowVideoToBeAborted = false;
    private OnVideoPlayerStateChangedCallback mOnVideoPlayerStateChangedCallback = null;

    /**
     * Set only in onPrepared and never cleared, so after the first preparation the preparation
     * guards in start, pause and the MediaPlayerControl getters always pass.
     */
    private boolean mIsVideoPlayerPrepared = false;
    /**
     * Playback position in milliseconds, saved by pause and by the back-press prompt and replayed
     * by resumePlaying and the dialog's positive button; onVideoCompleted resets it to 0.
     */
    private int mCurrentPosition = 0;
    /**
     * System UI flags captured just before the full-screen flags are added, so the false branch of
     * setSystemUiVisibility can put them back.
     */
    private int mSystemUiVisibility = 0;
    /**
     * Video's own size as reported by the media player; 0 means unknown and makes
     * updateVideoViewLayout do nothing.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private VideoPlayerState mCurrentState = VideoPlayerState.INITIALIZING;
    /**
     * When false, setActionBarVisibility returns at once and the action bar is never touched.
     */
    private boolean mActivityHasActionBar = true;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        /* Notify state change to INITIALIZING */
        notifyVideoPlayerStateChange(VideoPlayerState.INITIALIZING);

        // The sensor lets the user rotate during playback; onVideoCompleted later locks the
        // activity back to portrait.
        final Activity activity = getActivity();
        if (null != activity) {
            /* Let the sensor decide the orientation */
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        /* Reset values */
        mCurrentPosition = 0;
        // Reset so a newly created view is not fitted against sizes, or restored to UI flags, left
        // over from an earlier view of this fragment.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mSystemUiVisibility = 0;

        mFragmentView = layoutInflater.inflate(R.layout.fragment_video_player, container, false);

        mVideoView = (ViggleVideoView) mFragmentView.findViewById(R.id.video_view);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        // VideoView accepts an info listener only from API 17; on older versions onPrepared
        // notifies STARTED and BUFFERED itself instead.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            mVideoView.setOnInfoListener(this);
        }
        mVideoView.setOnPreparedListener(this);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setZOrderOnTop(true);

        /* Set media controller over video view */
        mMediaController = new MediaController(getActivity(), false);
        // The false argument leaves out the fast-forward and rewind buttons, matching
        // canSeekBackward and canSeekForward returning false.
        mMediaController.setAnchorView(mVideoView);
        // The controller drives the video view directly until onPrepared makes this fragment its
        // MediaPlayerControl.
        mVideoView.setMediaController(mMediaController);

        /* Set video URI in video view */
        if (!TextUtils.isEmpty(mVideoUrl)) {

            // A URL set before the view exists is applied here; one set afterwards is applied
            // straight away by setVideoUrl.
            mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        }

        /* Set key listener for back press */
        mVideoView.setOnKeyListener(this);

        /* Enable full screen mode */
        mVideoView.post(new Runnable() {
            @Override
            public void run() {

                // Posted so it runs on the UI thread once the view is attached, rather than during
                // inflation.
                setSystemUiVisibility(true);
                setActionBarVisibility(false);
            }
        });
        return mFragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause saves the position here so that onResume can seek back to it through
        // resumePlaying.
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlaying();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A configuration change that arrives before any view exists is only passed on to super.
        if (null == mFragmentView) {

            ViggleLog.logError(TAG, "Fragment view is not valid when fragment configuration has changed.");

            super.onConfigurationChanged(newConfig);
            return;
        }

        // The observer comes from the video view, but the sizes compared below are those of the
        // fragment view.
        final ViewTreeObserver fragmentViewTreeObserver = mVideoView.getViewTreeObserver();
        if (null == fragmentViewTreeObserver) {

            ViggleLog.logError(TAG, "Fragment view tree observer is not valid when fragment configuration has changed.");

            super.onConfigurationChanged(newConfig);
            return;
        }

        // Sizes from before the new configuration is laid out; the listener compares each later
        // layout against these.
        final int fragmentViewWidth = mFragmentView.getWidth();
        final int fragmentViewHeight = mFragmentView.getHeight();

        // Waits for the first layout pass that changes the fragment view's size, then refits the
        // video and removes itself; passes with an unchanged size leave it attached. For example,
        // turning a 1080x1920 view into 1920x1080 triggers one refit.
        fragmentViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int newFragmentViewWidth = mFragmentView.getWidth();
                int newFragmentViewHeight = mFragmentView.getHeight();

                if (fragmentViewWidth != newFragmentViewWidth || fragmentViewHeight != newFragmentViewHeight) {

                    mFragmentView.invalidate();
                    updateVideoViewLayout(newFragmentViewWidth, newFragmentViewHeight);

                    // Removing only after a size change keeps the listener from refitting on every
                    // later layout pass.
                    fragmentViewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    public final VideoPlayerState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Returns whether the back press was consumed. The only false result is when the prompt is due
     * but no activity is available, and by then the video has already been paused.
     */
    public boolean hasHandledBackPressEvent() {

        /* If flag is set to disallow video to be aborted then we should not allow to stop already playing video */
        if (mShouldDisallowVideoToBeAborted) {

            return true;
        }

        // The prompt needs a known positive duration and less than 90% watched. For a 60000 ms
        // video a press at 50000 ms (below 54000) shows the dialog, a press at 55000 ms falls
        // through and stops; a duration of 0 or less also falls through.
        if (mShouldPromptUserToKeepWatchingVideo && (0 < mVideoView.getDuration()) && (mVideoView.getDuration() * 0.9 > mVideoView.getCurrentPosition())) {

            // Paused without notifying a state, and the position is saved so the dialog's positive
            // button can continue from here.
            mVideoView.pause();
            mCurrentPosition = mVideoView.getCurrentPosition();

            if (null == getActivity()) {

                ViggleLog.logError(TAG, "Context is not available for showing alert dialog.");
                return false;
            }

            /* Create and show exit confirmation */
            new ExitConfirmDialog().show(getChildFragmentManager(), "ExitConfirmation");

            /* Handled */
            return true;
        }

        /* Stop playback */
        mVideoView.stopPlayback();
        // Unlike stopPlaying, this path does not check mIsVideoPlayerPrepared, so a back press
        // before preparation still restores the UI and reports ABORTED.
        onVideoCompleted();
        notifyVideoPlayerStateChange(VideoPlayerState.ABORTED);

        /* Handled */
        return true;
    }

    /**
     * Called from onResume and from start when the state is PAUSED; it does nothing before
     * preparation or after a terminal state.
     */
    public void resumePlaying() {

        /* No requirement to continue when video player has not been prepared */
        if ((!mIsVideoPlayerPrepared)
                || (VideoPlayerState.ABORTED == mCurrentState)
                || (VideoPlayerState.FINISHED == mCurrentState)
                || (VideoPlayerState.ERROR == mCurrentState)) {

            return;
        }

        /* Resume video and seek to current saved position */
        mVideoView.resume();
        // The seek is needed because the position was saved in pause and resume alone does not
        // restore it.
        mVideoView.seekTo(mCurrentPosition);
        notifyVideoPlayerStateChange(VideoPlayerState.RESUMED);
    }

    public void setActivityHasActionBar(boolean actionBarStatus) {
        mActivityHasActionBar = actionBarStatus;
    }

    public void setOnVideoPlayerStateChangedCallback(OnVideoPlayerStateChangedCallback onVideoPlayerStateChangedCallback) {

        mOnVideoPlayerStateChangedCallback = onVideoPlayerStateChangedCallback;
    }

    public void setShouldDisallowVideoToBeAborted(boolean shouldDisallowVideoToBeAborted) {
        mShouldDisallowVideoToBeAborted = shouldDisallowVideoToBeAborted;
    }

    public void setShouldPromptUserToKeepWatchingVideo(boolean shouldPromptUserToKeepWatchingVideo) {
        mShouldPromptUserToKeepWatchingVideo = shouldPromptUserToKeepWatchingVideo;
    }

    /**
     * A null or empty URL ends playback at once with ERROR and leaves any earlier URL in
     * mVideoUrl.
     */
    public void setVideoUrl(String videoUrl) {

        if (TextUtils.isEmpty(videoUrl)) {

            ViggleLog.logError(TAG, "Invalid URL is passed for playing video");

            onVideoCompleted();
            notifyVideoPlayerStateChange(VideoPlayerState.ERROR);
            return;
        }

        mVideoUrl = videoUrl;
        // Before onCreateView the URL is only stored, and onCreateView applies it.
        if (null != mVideoView) {

            mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        }
    }

    /**
     * Uses the same guards as pause, so a second call finds ABORTED and reports nothing more.
     */
    public void stopPlaying() {

        /* Check for video transition states */
        if ((!mIsVideoPlayerPrepared)
                || (VideoPlayerState.ABORTED == mCurrentState)
                || (VideoPlayerState.FINISHED == mCurrentState)
                || (VideoPlayerState.ERROR == mCurrentState)) {

            return;
        }

        /* Time to stop video */
        mVideoView.stopPlayback();
        onVideoCompleted();
        notifyVideoPlayerStateChange(VideoPlayerState.ABORTED);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ViggleLog.d(TAG, "Video completed");

        // The duration is read before onVideoCompleted; a completion with a duration of 0 or less
        // is reported as ERROR, otherwise FINISHED.
        int duration = mVideoView.getDuration();
        onVideoCompleted();

        if (0 >= duration) {

            /* Notify state change to ERROR */
            notifyVideoPlayerStateChange(VideoPlayerState.ERROR);

        } else {

            /* Notify state change to FINISHED */
            notifyVideoPlayerStateChange(VideoPlayerState.FINISHED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Codes are turned into names only for logging outside PROD builds; the outcome below is
        // the same in every build.
        if (Constants.BuildMode.PROD != Constants.BUILD_MODE) {

            String whatString = null;
            switch (what) {

                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    whatString = "MEDIA_ERROR_SERVER_DIED";
                    break;

                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    whatString = "MEDIA_ERROR_UNKNOWN";
                    break;

                default:
                    whatString = Integer.toString(what);
                    ViggleLog.logError(TAG, "Unrecognized error code: " + whatString);
                    break;
            }

            String extraString = null;
            switch (extra) {

                case MediaPlayer.MEDIA_ERROR_IO:
                    extraString = "MEDIA_ERROR_IO";
                    break;

                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extraString = "MEDIA_ERROR_MALFORMED";
                    break;

                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extraString = "MEDIA_ERROR_TIMED_OUT";
                    break;

                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extraString = "MEDIA_ERROR_UNSUPPORTED";
                    break;

                default:
                    extraString = Integer.toString(extra);
                    ViggleLog.logError(TAG, "Unrecognized error code: " + extraString);
                    break;
            }

            ViggleLog.d(TAG, "Error while playing video. What: " + whatString + "\tExtra: " + extraString);
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the state stays ERROR.
        onVideoCompleted();

        /* Notify state change to ERROR */
        notifyVideoPlayerStateChange(VideoPlayerState.ERROR);

        /* Handled */
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        String whatString = null;
        // Only BUFFERING_END and VIDEO_RENDERING_START change the state, METADATA_UPDATE and
        // VIDEO_RENDERING_START refresh the video size, and every other code is only logged.
        switch (what) {

            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                whatString = "MEDIA_INFO_BAD_INTERLEAVING";
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                whatString = "MEDIA_INFO_BUFFERING_END";

                /* Notify state change to BUFFERED */
                notifyVideoPlayerStateChange(VideoPlayerState.BUFFERED);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                whatString = "MEDIA_INFO_BUFFERING_START";
                break;

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                whatString = "MEDIA_INFO_METADATA_UPDATE";
                updateVideoDimensions(mp);
                break;

            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                whatString = "MEDIA_INFO_NOT_SEEKABLE";
                break;

            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                whatString = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                whatString = "MEDIA_INFO_UNKNOWN";
                break;

            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                whatString = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                whatString = "MEDIA_INFO_VIDEO_RENDERING_START";
                updateVideoDimensions(mp);

                /* Notify state change to STARTED */
                notifyVideoPlayerStateChange(VideoPlayerState.STARTED);
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                whatString = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;

            default:
                whatString = Integer.toString(what);
                ViggleLog.w(TAG, "Unrecognized info code: " + whatString);
                break;
        }

        ViggleLog.d(TAG, "Info while playing video. What: " + whatString + "\tExtra: " + extra);

        // Returning false reports the info as not handled here.
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        ViggleLog.d(TAG, "Video prepared");

        /* Notify state change to PREPARED */
        notifyVideoPlayerStateChange(VideoPlayerState.PREPARED);

        // Set after PREPARED is notified, so a callback reacting to PREPARED still finds pause,
        // start and the getters acting as unprepared.
        mIsVideoPlayerPrepared = true;
        // From now on the controller's buttons and progress go through this fragment's start,
        // pause and getters.
        mMediaController.setMediaPlayer(this);

        // A prepared player with an empty URL is ended with ERROR instead of being started.
        if (!TextUtils.isEmpty(mVideoUrl)) {

            mVideoView.requestFocus();
            mVideoView.start();
            // Without the API 17 info listener, rendering and buffering are never reported, so
            // both states are sent right after start.
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {

                /* Below Build.VERSION_CODES.JELLY_BEAN_MR1 no info listener is set, so notify these states here */
                notifyVideoPlayerStateChange(VideoPlayerState.STARTED);
                notifyVideoPlayerStateChange(VideoPlayerState.BUFFERED);
            }
        } else {

            ViggleLog.logError(TAG, "Video URL is empty that's why cannot play video");

            onVideoCompleted();
            notifyVideoPlayerStateChange(VideoPlayerState.ERROR);
        }
    }

    /**
     * Called by the controller's play button: from PAUSED it resumes at the saved position,
     * otherwise it starts the video and reports STARTED.
     */
    @Override
    public void start() {

        /* Cannot continue without preparing video player */
        if (!mIsVideoPlayerPrepared) {

            return;
        }

        if (VideoPlayerState.PAUSED == mCurrentState) {

            resumePlaying();
        } else {

            mVideoView.start();
            notifyVideoPlayerStateChange(VideoPlayerState.STARTED);
        }
    }

    /**
     * Saves the position so resumePlaying can seek back to it, and reports PAUSED.
     */
    @Override
    public void pause() {

        /* Cannot continue without preparing video player */
        if ((!mIsVideoPlayerPrepared)
                || (VideoPlayerState.ABORTED == mCurrentState)
                || (VideoPlayerState.FINISHED == mCurrentState)
                || (VideoPlayerState.ERROR == mCurrentState)) {

            return;
        }

        mVideoView.pause();
        mCurrentPosition = mVideoView.getCurrentPosition();
        notifyVideoPlayerStateChange(VideoPlayerState.PAUSED);
    }

    @Override
    public int getDuration() {

        /* Return duration only if video player has been prepared */
        return mIsVideoPlayerPrepared ? mVideoView.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {

        /* Return current position only if video player has been prepared */
        return mIsVideoPlayerPrepared ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public boolean isPlaying() {

        /* Return playing status only if video player has been prepared */
        return mIsVideoPlayerPrepared ? mVideoView.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {

        /* Return buffer percentage only if video player has been prepared */
        return mIsVideoPlayerPrepared ? mVideoView.getBufferPercentage() : 0;
    }

    @Override
    public boolean canPause() {

        /* Return pause capability only if video player has been prepared */
        return mIsVideoPlayerPrepared ? mVideoView.canPause() : false;
    }

    @Override
    public boolean canSeekBackward() {

        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    /**
     * VideoView offers getAudioSessionId only from API 18, so 0 is returned below that as well as
     * before preparation.
     */
    @Override
    public int getAudioSessionId() {

        /* Return audio session Id only if video player has been prepared */
        return ((mIsVideoPlayerPrepared) && (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT))
                ? mVideoView.getAudioSessionId() : 0;
    }

    /**
     * Only the key-up of back is passed on; the matching key-down returns false.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        /* Only care about back press event */
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_UP == keyEvent.getAction())) {

            return hasHandledBackPressEvent();
        }

        return false;
    }

    /**
     * The state is stored before the callback runs, so getCurrentState called inside the callback
     * already returns the new value.
     */
    private void notifyVideoPlayerStateChange(VideoPlayerState state) {
        /* Set current state */
        mCurrentState = state;

        /* Notify only if callback is set */
        if (null != mOnVideoPlayerStateChangedCallback) {

            mOnVideoPlayerStateChangedCallback.onVideoPlayerStateChanged(mCurrentState);
        }
    }

    /**
     * Shared tidy-up for every end of playback; it notifies no state itself, so each caller
     * notifies next. Resetting the position means any later resume starts from 0.
     */
    private void onVideoCompleted() {

        /* Disable full screen mode */
        setSystemUiVisibility(false);
        setActionBarVisibility(true);

        /* Go back to portrait orientation */
        Activity activity = getActivity();
        if (null != activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mCurrentPosition = 0;
    }

    private void setActionBarVisibility(boolean showActionBar) {
        if (!mActivityHasActionBar) {

            return;
        }

        FragmentActivity activity = getActivity();
        // Only the support action bar of an AppCompatActivity is handled; any other activity is
        // logged and skipped.
        if (null == activity || !(activity instanceof AppCompatActivity)) {

            ViggleLog.logError(TAG, "Cannot get instance of activity for hiding/showing action bar");
            return;
        }

        AppCompatActivity supportActivity = (AppCompatActivity) activity;
        ActionBar supportActionBar = supportActivity.getSupportActionBar();
        if (null == supportActionBar) {

            ViggleLog.logError(TAG, "Cannot get instance of action bar for hiding/showing");
            return;
        }

        if (showActionBar) {

            supportActionBar.show();
        } else {

            supportActionBar.hide();
        }
    }

    private void setSystemUiVisibility(boolean isFullScreenModeEnabled) {

        if (null == mVideoView) {

            return;
        }

        if (isFullScreenModeEnabled) {

            // Saved here and restored unchanged by the false branch below.
            mSystemUiVisibility = mVideoView.getSystemUiVisibility();
            // LOW_PROFILE dims the system bars, HIDE_NAVIGATION hides the navigation bar and
            // FULLSCREEN hides the status bar, on top of the flags already set.
            int uiVisibility = (mSystemUiVisibility | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            mVideoView.setSystemUiVisibility(uiVisibility);
        } else {

            mVideoView.setSystemUiVisibility(mSystemUiVisibility);
        }
    }

    /**
     * Refits only when the reported size differs from the stored one, so repeated info events with
     * the same size cause no new layout.
     */
    private void updateVideoDimensions(MediaPlayer mediaPlayer) {

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        ViggleLog.d(TAG, "Video width:" + videoWidth + "\theight:" + videoHeight);

        if ((videoWidth != mVideoWidth) || (videoHeight != mVideoHeight)) {

            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;

            int fragmentViewWidth = mFragmentView.getWidth();
            int fragmentViewHeight = mFragmentView.getHeight();

            ViggleLog.d(TAG, "Fragment view width:" + fragmentViewWidth + "\theight:" + fragmentViewHeight);

            updateVideoViewLayout(fragmentViewWidth, fragmentViewHeight);
        }
    }

    /**
     * Picks which edges of the RelativeLayout parent the video view is pinned to by comparing
     * aspect ratios. A 1920x1080 video (1.78) in a 1080x1920 view (0.56) is wider, so it is pinned
     * left and right only; a 1280x720 video in a 1920x1080 view has equal ratios and is pinned on
     * all four sides.
     */
    private void updateVideoViewLayout(int videoViewWidth, int videoViewHeight) {

        if (null == mVideoView) {

            ViggleLog.logError(TAG, "Video view is not valid any more and at that time we are trying to update the layout of the video view");
            return;
        }

        /* Do nothing if either of video width or video height is uninitialized */
        if ((0 >= mVideoWidth) || (0 >= mVideoHeight)) {

            return;
        }

        float videoAspectRatio = mVideoWidth / (float) mVideoHeight;
        float videoViewAspectRatio = videoViewWidth / (float) videoViewHeight;

        // The cast requires the video view's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (videoAspectRatio > videoViewAspectRatio) {

            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (videoAspectRatio < videoViewAspectRatio) {

            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {

            // This branch only adds rules, so the video is pinned on all four sides whatever rules
            // were set before.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        mVideoView.setLayoutParams(layoutParams);
        // Lets the surface take its size from the new layout rather than from a fixed size.
        mVideoView.getHolder().setSizeFromLayout();
        mVideoView.requestLayout();
        // The controller is shown again after every refit.
        mMediaController.show();
    }

    /**
     * A non-static inner class so its buttons can act on the enclosing fragment's video view and
     * state; the lint check for fragments the system cannot re-create is suppressed.
     */
    @SuppressLint("ValidFragment")
    private class ExitConfirmDialog extends DialogFragment implements
            DialogInterface.OnClickListener,
            DialogInterface.OnKeyListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Without an activity the default dialog from super is returned instead of the
            // confirmation.
            final Activity activity = getActivity();
            if (null == activity) {

                ViggleLog.logError(TAG, "Activity is not available for showing alert dialog.");
                return super.onCreateDialog(savedInstanceState);
            }

            ViggleAlertDialog viggleAlertDialog = new ViggleAlertDialog(activity, activity.getString(R.string.exit_confirmation_message));
            viggleAlertDialog.setTitle(activity.getString(R.string.exit_confirmation_title));
            viggleAlertDialog.setPositiveButton(R.string.yes);
            viggleAlertDialog.setNegativeButton(R.string.no);
            viggleAlertDialog.setDialogButtonClickListener(this);

            AlertDialog alertDialog = viggleAlertDialog.create();
            // Neither outside touches nor cancel can close it, so one of the two buttons must be
            // chosen.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnKeyListener(this);

            return alertDialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int buttonId) {

            dialogInterface.dismiss();

            // Neither the earlier pause nor this resume notifies a state, so the callback sees no
            // change when the user keeps watching.
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {

                mVideoView.resume();
                mVideoView.seekTo(mCurrentPosition);
            } else {

                mVideoView.stopPlayback();
                onVideoCompleted();
                notifyVideoPlayerStateChange(VideoPlayerState.ABORTED);
            }
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

            // Consumes the back key-up, so back does nothing while the dialog is shown.
            return ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_UP == keyEvent.getAction()));
        }
    }
}
