/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. A progressive (for example mp4) source.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends StandInMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        super(uri);
    }

    @Override
    protected void onLoadStarted() {
        // Progressive sources report only load errors, and the stand-in loads nothing.
    }

    @Override
    protected void onLoadCompleted() {
        // Progressive sources report only load errors, and the stand-in loads nothing.
    }
}
