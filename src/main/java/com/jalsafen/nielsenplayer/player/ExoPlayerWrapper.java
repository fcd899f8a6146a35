/*
 * Owns one SimpleExoPlayer wired for Nielsen measurement. The constructor builds an adaptive track
 * selector and attaches the ID3 metadata listener and the playback event listener, and load later
 * picks a media source by URL suffix and prepares the player. The same bandwidth meter feeds both
 * track selection and the data sources, so adaptive bitrate choices reflect the bytes actually
 * downloaded.
 */
package com.jalsafen.nielsenplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jalsafen.util.DeviceInfo;

public class ExoPlayerWrapper {

    /**
     * Bound to the looper of the constructing thread, so the wrapper must be created on a thread
     * that has a looper; HLS source events are delivered there.
     */
    private final Handler handler = new Handler();
    private final SimpleExoPlayer player;
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    public ExoPlayerWrapper(Context context) {
        super();

        final DefaultBandwidthMeter BANDWIDTH_METER = bandwidthMeter;
        final TrackSelection.Factory TRACK_SELECTION_FACTORY = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        final TrackSelector TRACK_SELECTOR = new DefaultTrackSelector(TRACK_SELECTION_FACTORY);

        player = ExoPlayerFactory.newSimpleInstance(context, TRACK_SELECTOR);

        player.setMetadataOutput(new Id3MetadataListener());

        player.addListener(new PlayerEventListener(this));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void load(Context context, String url) {
        final DefaultBandwidthMeter BANDWIDTH_METER = bandwidthMeter;
        final DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(context, BANDWIDTH_METER,
                        new DefaultHttpDataSourceFactory(Util.getUserAgent(context, DeviceInfo.INSTANCE.getAppName(context)),
                                BANDWIDTH_METER)
                );

        final Uri URL = Uri.parse(url);
        MediaSource mediaSource;
        // The suffix check covers the whole string: 'clip.mp4' uses the extractor source, while
        // 'clip.mp4?t=1' or a playlist URL falls through to HLS.
        if (url.endsWith(".mp4"))
        {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // No handler or listener is passed, so progressive MP4 loads report no source events.
            mediaSource = new ExtractorMediaSource(URL, dataSourceFactory, extractorsFactory, null, null);
        }
        else
        {
            mediaSource = new HlsMediaSource(URL, dataSourceFactory, handler, new MediaSourceEventListener());
        }

        // Only prepares the player; whether playback starts depends on playWhenReady, set through
        // getPlayer.
        player.prepare(mediaSource);
    }
}
