package com.xtremelabs.utilities.cache;

import android.graphics.Bitmap;

/**
 * A bitmap read from the cache with the size in bytes of the file it came from.
 */
public class ImageHolder {
    private final Bitmap bitmap;
    private final long size;

    public ImageHolder(Bitmap bitmap, long size) {
        this.bitmap = bitmap;
        this.size = size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getSize() {
        return size;
    }
}
