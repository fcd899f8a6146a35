/*
 * Base for the app's activities. It registers image-fetching, analytics and modal lifecycle
 * listeners with BaseActivity, extends the Facebook token each time an activity is created, and
 * cancels the activity's pending API requests when it is destroyed.
 */
package com.cydalor.viggle.util;

import android.os.Bundle;
import android.widget.Toast;

import com.cydalor.viggle.ModalLifecycle;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.analytics.AnalyticsConstants;
import com.cydalor.viggle.analytics.GoogleAnalyticsLifecycle;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.xtremelabs.utilities.cache.ImageFetchingLifecycle;

/**
 * This is the base activity for viggle.
 */
public abstract class ViggleBaseActivity extends BaseActivity implements AnalyticsConstants
{
    private FacebookUtility fbUtil;
    private GoogleAnalyticsLifecycle googleAnalyticsLifeCycle;
    private ImageFetchingLifecycle imageFetchingLifecycle;
    private ModalLifecycle modalLifecycle;

    /**
     * Creates the three lifecycle objects that the getters below return; until this runs, they
     * return null.
     */
    @Override
    protected void addAllListeners()
    {
        imageFetchingLifecycle = new ImageFetchingLifecycle(this);
        googleAnalyticsLifeCycle = new GoogleAnalyticsLifecycle();
        modalLifecycle = new ModalLifecycle(this);

        addLifecycleListener(imageFetchingLifecycle);
        addLifecycleListener(googleAnalyticsLifeCycle);
        addLifecycleListener(modalLifecycle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built on the app context, not this activity, and recreated for each activity that is
        // created.
        fbUtil = new FacebookUtility(ViggleApp.getAppContext());
        fbUtil.extendTokenExpiry();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels requests scheduled with this activity, such as the profile fetch from
        // UserManager.getUser, after the base class has finished its own teardown.
        ApiDownloadManager.cancelAllRequestsForActivity(this);
    }

    public GoogleAnalyticsLifecycle getGoogleAnalytics()
    {
        return googleAnalyticsLifeCycle;
    }

    public ImageFetchingLifecycle getImageFetchingLifecycle()
    {
        return imageFetchingLifecycle;
    }

    public ModalLifecycle getModalLifecycle()
    {
        return modalLifecycle;
    }

    public void showToast()
    {
        Toast.makeText(this, "this is a test!!!", Toast.LENGTH_LONG).show();
    }

    public FacebookUtility getFacebookUtility()
    {
        return fbUtil;
    }
}
