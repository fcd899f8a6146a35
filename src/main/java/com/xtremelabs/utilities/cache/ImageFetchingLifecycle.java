/*
 * Loads images into the ImageViews of one activity through ImageCache.getBitmap and keeps results
 * from landing on the wrong view. Each loadImage records the view's url in imageViewUrlMapper, and
 * the cache callbacks post to the main thread. There, show and failed act only while that view is
 * still mapped to the same url and the activity is not destroyed. onDestroy sets destroyed and
 * clears the mapper, which also makes isCancelled report true for every pending load.
 */
package com.xtremelabs.utilities.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cydalor.viggle.interfaces.LifecycleListener;
import com.xtremelabs.utilities.network.ApiException;
import com.xtremelabs.utilities.network.ApiListener;
import com.xtremelabs.utilities.network.RequestException;

/**
 * Loads images for the views of one activity through ImageCache. A view shows the image of the
 * last url asked for it; loads still pending when the activity is destroyed are dropped.
 */
public class ImageFetchingLifecycle extends LifecycleListener {
    private final Activity activity;
    private final ImageViewUrlMapper imageViewUrlMapper = new ImageViewUrlMapper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written in onDestroy and read inside listener callbacks as well as on
     * the main thread.
     */
    private volatile boolean destroyed = false;

    public ImageFetchingLifecycle(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        imageViewUrlMapper.clear();
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, 0, null);
    }

    /**
     * Shows the placeholder drawable until the image is there.
     */
    public void loadImage(ImageView imageView, String url, int placeholderResId) {
        loadImage(imageView, url, placeholderResId, null);
    }

    public void loadImage(ImageView imageView, String url, ImageLoadingListener imageLoadingListener) {
        loadImage(imageView, url, 0, imageLoadingListener);
    }

    private void loadImage(final ImageView imageView, final String url, int placeholderResId,
            final ImageLoadingListener imageLoadingListener) {
        if (imageView == null) {
            return;
        }
        // The placeholder is set before the url check, so an empty url or a destroyed activity
        // still leaves the placeholder showing.
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        // Dropping the view's entry here makes any earlier load still pending for it fail its
        // isMapped check, so that load is discarded.
        if (url == null || url.trim().length() == 0 || destroyed) {
            imageViewUrlMapper.removeImageView(imageView);
            if (imageLoadingListener != null) {
                imageLoadingListener.onImageLoadError();
            }
            return;
        }
        // The later show or failed only act while isMapped holds for this exact view and url.
        imageViewUrlMapper.mapImageView(imageView, url);

        ApiListener<Bitmap> bitmapListener = new ApiListener<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Cache callbacks are moved onto the main thread before the view is touched; a
                // null bitmap counts as a failure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            failed(imageView, url, imageLoadingListener);
                        } else {
                            show(imageView, url, bitmap, imageLoadingListener);
                        }
                    }
                });
            }

            @Override
            public void onFailure(RequestException requestException) {
                onError();
            }

            @Override
            public void onFailure(ApiException apiException) {
                onError();
            }

            private void onError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failed(imageView, url, imageLoadingListener);
                    }
                });
            }

            @Override
            public boolean isCancelled() {
                // True once the activity is destroyed or the view is no longer mapped to this url,
                // after a newer request, a finished load or onDestroy's clear. This lets the cache
                // skip work that would never be shown.
                return destroyed || !imageViewUrlMapper.isMapped(imageView, url);
            }
        };

        // A non-null return is shown at once; otherwise the result arrives later through
        // bitmapListener.
        Bitmap bitmap = ImageCache.getBitmap(activity.getApplicationContext(), url, bitmapListener);
        if (bitmap != null) {
            show(imageView, url, bitmap, imageLoadingListener);
        }
    }

    private void show(ImageView imageView, String url, Bitmap bitmap, ImageLoadingListener imageLoadingListener) {
        if (destroyed || !imageViewUrlMapper.isMapped(imageView, url)) {
            return;
        }
        // Removing the mapping after showing turns any later duplicate result for this view into a
        // no-op.
        imageViewUrlMapper.removeImageView(imageView);
        imageView.setImageBitmap(bitmap);
        if (imageLoadingListener != null) {
            imageLoadingListener.onImageLoadComplete();
        }
    }

    private void failed(ImageView imageView, String url, ImageLoadingListener imageLoadingListener) {
        if (destroyed || !imageViewUrlMapper.isMapped(imageView, url)) {
            return;
        }
        imageViewUrlMapper.removeImageView(imageView);
        if (imageLoadingListener != null) {
            imageLoadingListener.onImageLoadError();
        }
    }
}
