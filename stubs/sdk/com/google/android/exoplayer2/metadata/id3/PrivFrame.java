/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. An ID3 PRIV frame: an owner and its
 * private data.
 */
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class PrivFrame implements Metadata.Entry {
    public final String owner;
    public final byte[] privateData;

    public PrivFrame(String owner, byte[] privateData) {
        this.owner = owner;
        this.privateData = privateData;
    }

    @Override
    public String toString() {
        return "PRIV: owner=" + owner;
    }
}
