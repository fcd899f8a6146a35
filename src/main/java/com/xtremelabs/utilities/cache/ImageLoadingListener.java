package com.xtremelabs.utilities.cache;

/**
 * Told on the main thread when an image asked of ImageFetchingLifecycle is shown, or could not be
 * had.
 */
public interface ImageLoadingListener {
    void onImageLoadComplete();

    void onImageLoadError();
}
