/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context mContext;
    private final BandwidthMeter mBandwidthMeter;
    private final DataSource.Factory mBaseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, BandwidthMeter bandwidthMeter, DataSource.Factory baseDataSourceFactory) {
        mContext = context.getApplicationContext();
        mBandwidthMeter = bandwidthMeter;
        mBaseDataSourceFactory = baseDataSourceFactory;
    }
}
