package com.xtremelabs.utilities.cache;

import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which url each ImageView is waiting for, so an image that arrives after the view was
 * given another url (a recycled row) is not shown in it.
 */
public class ImageViewUrlMapper {
    private final Map<ImageView, String> urls = new WeakHashMap<ImageView, String>();

    public synchronized void mapImageView(ImageView imageView, String url) {
        urls.put(imageView, url);
    }

    public synchronized void removeImageView(ImageView imageView) {
        urls.remove(imageView);
    }

    /**
     * True while imageView still waits for url.
     */
    public synchronized boolean isMapped(ImageView imageView, String url) {
        String mapped = urls.get(imageView);
        return mapped != null && mapped.equals(url);
    }

    public synchronized void clear() {
        urls.clear();
    }
}
