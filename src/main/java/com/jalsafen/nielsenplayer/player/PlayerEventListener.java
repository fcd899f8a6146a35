/*
 * Translates ExoPlayer state callbacks into Nielsen play, stop and end calls and into
 * NielsenPlayerController notifications. hasBeenReady records whether playback has once reached
 * READY with playWhenReady set. It picks the controller call on error and flags the first READY.
 * Most other callbacks are empty or only log.
 */
package com.jalsafen.nielsenplayer.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class PlayerEventListener implements ExoPlayer.EventListener {

    private static final String TAG = "NielsenPlayer_" + PlayerEventListener.class.getSimpleName();

    /**
     * Set once, on the first READY with playWhenReady true, and never cleared.
     */
    private boolean hasBeenReady = false;
    /**
     * Weak reference to the wrapper; if the wrapper has been collected, notifyPlaybackState sends
     * nothing.
     */
    private final PerkWeakReference<ExoPlayerWrapper> controller;

    PlayerEventListener(ExoPlayerWrapper controller) {
        super();

        this.controller = new PerkWeakReference<>(controller);
    }

    private void notifyPlaybackState(boolean playWhenReady) {
        final ExoPlayerWrapper EXO_PLAYER_WRAPPER = controller.get();

        if (EXO_PLAYER_WRAPPER == null) {
            PerkLogger.logError(TAG, "Exo player controller is not valid any more, that's why cannot get current position of video.");
            return;
        }

        // Position 0 means nothing has played yet, which is used to skip a stop on the initial
        // paused READY or IDLE.
        final boolean IS_START_SECOND = (EXO_PLAYER_WRAPPER.getPlayer().getCurrentPosition() == 0);

        if (playWhenReady) {
            NielsenManager.INSTANCE.sendPlay();
        }
        else if (!IS_START_SECOND) {
            NielsenManager.INSTANCE.sendStop();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        PerkLogger.d(TAG, "Player has started loading the source: " + isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        PerkLogger.e(TAG, "There is an error playing video", error);
        // End is requested before either controller call. Which call follows depends on whether
        // playback ever reached READY while playing.
        NielsenManager.INSTANCE.sendEnd();
        if(hasBeenReady)
            NielsenPlayerController.INSTANCE.handleVideoFinished(false, true);
        else
            NielsenPlayerController.INSTANCE.notifyVideoStopped(true, true);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        PerkLogger.d(TAG, "Playback will proceed when ready: " + playWhenReady);

        final String STATE;
        switch (state) {
            case ExoPlayer.STATE_ENDED:
                STATE = "ENDED";

                // A paused ENDED report sends neither end nor the finished notice.
                if (playWhenReady) {
                    NielsenManager.INSTANCE.sendEnd();
                    NielsenPlayerController.INSTANCE.handleVideoFinished(true, false);
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
                STATE = "BUFFERING";
                NielsenPlayerController.INSTANCE.notifyVideoBuffering();
                break;
            case ExoPlayer.STATE_IDLE:
                STATE = "IDLE";
                // IDLE is treated as a pause: a stop goes out only if the position is past 0.
                notifyPlaybackState(false);
                break;
            case ExoPlayer.STATE_READY:
                STATE = "READY";
                // sendPlay repeats on every READY while playing, including after each buffering
                // spell.
                notifyPlaybackState(playWhenReady);

                if(playWhenReady) {
                    // The first argument is true only for the first playing READY since this
                    // listener was created.
                    NielsenPlayerController.INSTANCE.notifyVideoStopped(!hasBeenReady, false);
                    if(!hasBeenReady)
                        hasBeenReady = true;
                }
                break;
            default:
                PerkLogger.logError(TAG, "Unsupported play back state is called from Exo Player");
                STATE = Integer.toString(state);
                break;
        }
        PerkLogger.d(TAG, "Player state has changed to: " + STATE);
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
}
