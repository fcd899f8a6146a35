package com.cydalor.viggle;

import android.app.Activity;
import android.widget.ImageView;

import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;
import com.xtremelabs.utilities.cache.ImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Images that screens load through the image cache: a load that can't give an image ends in the
 * screen's error callback, and a later load of the same url is tried again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @Test
    public void imagesThatCannotBeLoadedEndInTheErrorCallback() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageFetchingLifecycle images = new ImageFetchingLifecycle(activity);
        AtomicInteger errors = new AtomicInteger();
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onImageLoadError() {
                errors.incrementAndGet();
            }

            @Override
            public void onImageLoadComplete() {
            }
        };
        String backend = Backend.start();
        // An answer that is no image, as an error page is: twice, as the url must not stay pending.
        String notAnImage = backend + "/v4/settings.json";
        images.loadImage(new ImageView(activity), notAnImage, listener);
        Backend.await(() -> errors.get() == 1);
        images.loadImage(new ImageView(activity), notAnImage, listener);
        Backend.await(() -> errors.get() == 2);

        // A url with a space, which the request can't be built from.
        images.loadImage(new ImageView(activity), backend + "/images/summer sale.png", listener);
        Backend.await(() -> errors.get() == 3);
    }
}
