/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 *
 * It decodes nothing: a prepared source becomes READY with the length its timeline gives, and the
 * position follows SystemClock.elapsedRealtime() while playing. The end of the media is a message
 * on the player's looper, so listeners hear every state change on that thread.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer, MediaSource.Listener {

    private final Handler mHandler;
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            onEnded();
        }
    };

    private MediaSource mMediaSource;
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDurationMs = C.TIME_UNSET;
    /** Position at mPositionClockMs; playback moves on from there while READY and playing. */
    private long mPositionMs;
    private long mPositionClockMs;
    private boolean mReleased;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The output is ignored in this stub, unlike ExoPlayer, which passes the metadata of the
     * playing media to it.
     */
    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (mReleased) {
            return;
        }
        releaseSource();
        mMediaSource = mediaSource;
        mDurationMs = C.TIME_UNSET;
        mPositionMs = 0;
        mPositionClockMs = SystemClock.elapsedRealtime();
        for (EventListener listener : mListeners) {
            listener.onLoadingChanged(true);
        }
        setPlaybackState(STATE_BUFFERING);
        mediaSource.prepareSource(mHandler, this);
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
        if (mReleased || source != mMediaSource) {
            return;
        }
        mDurationMs = timeline.getDurationMs();
        for (EventListener listener : mListeners) {
            listener.onTimelineChanged(timeline, manifest);
            // Tracks always come out empty in this stub, unlike ExoPlayer, which reports the
            // tracks the source exposes and the ones selected.
            listener.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray.EMPTY);
            listener.onLoadingChanged(false);
        }
        if (mPlaybackState == STATE_BUFFERING) {
            mPositionClockMs = SystemClock.elapsedRealtime();
            setPlaybackState(STATE_READY);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mReleased || mPlayWhenReady == playWhenReady) {
            return;
        }
        // The position is fixed at the moment playback starts or stops.
        mPositionMs = getCurrentPosition();
        mPositionClockMs = SystemClock.elapsedRealtime();
        mPlayWhenReady = playWhenReady;
        scheduleEnd();
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public void seekTo(long positionMs) {
        // A seek made before prepare is dropped in this stub, unlike ExoPlayer, which keeps it as
        // the position to start from.
        if (mReleased || mPlaybackState == STATE_IDLE) {
            return;
        }
        long position = Math.max(0, positionMs);
        if (mDurationMs != C.TIME_UNSET) {
            position = Math.min(position, mDurationMs);
        }
        mPositionMs = position;
        mPositionClockMs = SystemClock.elapsedRealtime();
        for (EventListener listener : mListeners) {
            listener.onPositionDiscontinuity();
        }
        if (mPlaybackState == STATE_ENDED && (mDurationMs == C.TIME_UNSET || position < mDurationMs)) {
            setPlaybackState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    @Override
    public void stop() {
        if (mReleased) {
            return;
        }
        releaseSource();
        mPositionMs = 0;
        mDurationMs = C.TIME_UNSET;
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseSource();
        mReleased = true;
        mPlaybackState = STATE_IDLE;
        mListeners.clear();
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = mPositionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - mPositionClockMs;
        }
        if (mDurationMs != C.TIME_UNSET) {
            position = Math.min(position, mDurationMs);
        }
        return position;
    }

    private boolean isAdvancing() {
        return mPlayWhenReady && mPlaybackState == STATE_READY;
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState == playbackState) {
            return;
        }
        mPositionMs = getCurrentPosition();
        mPositionClockMs = SystemClock.elapsedRealtime();
        mPlaybackState = playbackState;
        scheduleEnd();
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }

    /** Posts the end of the media for the moment the position reaches the duration. */
    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndRunnable);
        if (isAdvancing() && mDurationMs != C.TIME_UNSET) {
            mHandler.postDelayed(mEndRunnable, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    private void onEnded() {
        if (isAdvancing()) {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void releaseSource() {
        mHandler.removeCallbacks(mEndRunnable);
        if (mMediaSource != null) {
            mMediaSource.releaseSource();
            mMediaSource = null;
        }
    }
}
