/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. An HLS source; its listener hears the
 * playlist load start and finish on the given handler.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends StandInMediaSource {

    private final Handler mEventHandler;
    private final AdaptiveMediaSourceEventListener mEventListener;
    private long mLoadStartMs;

    /**
     * Unlike ExoPlayer, which loads the playlist through the data source factory, this stub
     * ignores the factory and fetches nothing, so the reported load times span only one handler
     * post.
     */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        super(uri);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    @Override
    protected void onLoadStarted() {
        mLoadStartMs = SystemClock.elapsedRealtime();
        final long startMs = mLoadStartMs;
        post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onLoadStarted(getUri(), startMs);
            }
        });
    }

    @Override
    protected void onLoadCompleted() {
        final long nowMs = SystemClock.elapsedRealtime();
        final long durationMs = nowMs - mLoadStartMs;
        post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onLoadCompleted(getUri(), nowMs, durationMs);
            }
        });
    }

    private void post(Runnable event) {
        if (mEventHandler != null && mEventListener != null) {
            mEventHandler.post(event);
        }
    }
}
