/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, BandwidthMeter bandwidthMeter, DataSource.Factory baseDataSourceFactory) {
    }
}
