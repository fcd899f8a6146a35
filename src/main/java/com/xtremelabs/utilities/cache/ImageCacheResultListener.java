/*
 * Wraps one of two ApiListener kinds behind a single type, so callers waiting for a bitmap and
 * callers waiting only for a cached url are answered through the same onSuccess, onFailure and
 * isCancelled calls. The private constructor and its two factories set exactly one of the two
 * listeners, and each method forwards to whichever one is non-null.
 */
package com.xtremelabs.utilities.cache;

import android.graphics.Bitmap;

import com.xtremelabs.utilities.network.ApiException;
import com.xtremelabs.utilities.network.ApiListener;
import com.xtremelabs.utilities.network.RequestException;

/**
 * One caller waiting on ImageCache for a url: either for the bitmap (getBitmap) or only for the
 * url once the file is cached (precache).
 */
public class ImageCacheResultListener {
    private final ApiListener<Bitmap> bitmapListener;
    private final ApiListener<String> stringListener;
    private final String url;

    private ImageCacheResultListener(ApiListener<Bitmap> bitmapListener, ApiListener<String> stringListener,
            String url) {
        this.bitmapListener = bitmapListener;
        this.stringListener = stringListener;
        this.url = url;
    }

    public static ImageCacheResultListener getBitmapListener(ApiListener<Bitmap> bitmapListener, String url) {
        return new ImageCacheResultListener(bitmapListener, null, url);
    }

    public static ImageCacheResultListener getStringListener(ApiListener<String> stringListener, String url) {
        return new ImageCacheResultListener(null, stringListener, url);
    }

    public boolean isBitmapListener() {
        return bitmapListener != null;
    }

    /**
     * A bitmap listener gets the bitmap; a precache listener only learns that its url is cached.
     */
    public void onSuccess(Bitmap bitmap) {
        // A precache listener gets the url it was created with, not the bitmap, so the bitmap is
        // dropped for it.
        if (bitmapListener != null) {
            bitmapListener.onSuccess(bitmap);
        } else {
            stringListener.onSuccess(url);
        }
    }

    public void onSuccess(String cachedUrl) {
        // Only a precache listener takes a string result; a bitmap listener throws here instead of
        // losing the call silently.
        if (stringListener == null) {
            throw new IllegalStateException("A bitmap listener waits for a bitmap: " + url);
        }
        stringListener.onSuccess(cachedUrl);
    }

    public void onFailure(RequestException requestException) {
        // Failures go to whichever listener is set, unchanged.
        if (bitmapListener != null) {
            bitmapListener.onFailure(requestException);
        } else {
            stringListener.onFailure(requestException);
        }
    }

    public void onFailure(ApiException apiException) {
        if (bitmapListener != null) {
            bitmapListener.onFailure(apiException);
        } else {
            stringListener.onFailure(apiException);
        }
    }

    public boolean isCancelled() {
        // Asks whichever listener is set; the other one is always null.
        return bitmapListener != null ? bitmapListener.isCancelled() : stringListener.isCancelled();
    }

    @Override
    public String toString() {
        // Used for logging, naming the kind of caller and its url.
        return (isBitmapListener() ? "bitmap listener " : "precache listener ") + url;
    }
}
