package com.xtremelabs.utilities.cache;

import android.os.Bundle;
import android.widget.ImageView;

import com.cydalor.viggle.analytics.GoogleAnalyticsPreferenceActivity;

/**
 * A preference screen that loads images through an ImageFetchingLifecycle tied to its own
 * lifecycle, so loads still pending when it is destroyed are dropped.
 */
public class ImageFetchingPreferenceActivity extends GoogleAnalyticsPreferenceActivity {
    private ImageFetchingLifecycle imageFetchingLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFetchingLifecycle = new ImageFetchingLifecycle(this);
        imageFetchingLifecycle.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetchingLifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetchingLifecycle.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageFetchingLifecycle.onDestroy();
    }

    /**
     * Shows the placeholder drawable in the view until the image at the url is loaded.
     */
    public void loadImage(ImageView imageView, String url, int placeholderResId) {
        imageFetchingLifecycle.loadImage(imageView, url, placeholderResId);
    }
}
