/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 *
 * Shared part of the stand-in sources. Nothing is downloaded or decoded, so the length of the
 * media cannot be read: every source plays as DURATION_MS of empty media.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Timeline;

public abstract class StandInMediaSource implements MediaSource {

    static final long DURATION_MS = 30000;

    private final Uri mUri;
    private Handler mPlayerHandler;
    private Runnable mPendingPreparation;

    protected StandInMediaSource(Uri uri) {
        mUri = uri;
    }

    protected Uri getUri() {
        return mUri;
    }

    @Override
    public void prepareSource(Handler playerHandler, final Listener listener) {
        mPlayerHandler = playerHandler;
        onLoadStarted();
        mPendingPreparation = new Runnable() {
            @Override
            public void run() {
                mPendingPreparation = null;
                onLoadCompleted();
                listener.onSourceInfoRefreshed(StandInMediaSource.this, new Timeline(DURATION_MS), null);
            }
        };
        playerHandler.post(mPendingPreparation);
    }

    @Override
    public void releaseSource() {
        if (mPlayerHandler != null && mPendingPreparation != null) {
            mPlayerHandler.removeCallbacks(mPendingPreparation);
        }
        mPendingPreparation = null;
        mPlayerHandler = null;
    }

    protected abstract void onLoadStarted();

    protected abstract void onLoadCompleted();
}
