/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. A list of metadata entries of the stream.
 */
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;

public final class Metadata {

    public interface Entry {
    }

    private final Entry[] mEntries;

    public Metadata(Entry... entries) {
        mEntries = entries == null ? new Entry[0] : entries.clone();
    }

    public int length() {
        return mEntries.length;
    }

    public Entry get(int index) {
        return mEntries[index];
    }

    @Override
    public String toString() {
        return "entries=" + Arrays.toString(mEntries);
    }
}
