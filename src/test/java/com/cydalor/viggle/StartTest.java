/*
 * Starts the app from the intent the package manager gives for its launcher entry. The first test
 * checks the welcome screen's intro pages and that Sign in starts LoginActivity. The second test
 * signs in first and then cold-starts WelcomeActivity. It expects that screen to hand straight to
 * HomeActivity, and checks that the home screen fetches the settings again after the fetch done at
 * sign-in.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PreferencesController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The start job, from the manifest's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final Application app = RuntimeEnvironment.getApplication();

    /**
     * getLaunchIntentForPackage returns the intent for the manifest's launcher activity, the one a
     * tap on the app icon sends.
     */
    private static Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void introPagesShowWithSignInAndSignUp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        ViewPager pages = welcome.findViewById(R.id.activity_welcome_vp_intro_screens);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_b_sign_up).getVisibility());

        welcome.findViewById(R.id.activity_welcome_b_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coldStartWithAStoredSessionGoesHomeAndRefreshesTheSettings() {
        LoginActivity login = Backend.signIn();
        // The login screen is paused and stopped through the instrumentation, as it is once the
        // next screen covers it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(login);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(login);
        // Recorded after sign-in, so the wait at the end needs a later value than the sign-in
        // fetch wrote.
        long signInFetch = PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED.getValue(app);

        // Only create runs here, so the finishing check below decides whether start follows.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).create();
        // As on a device, an activity that finishes while it is created is never started.
        if (welcome.get().isFinishing()) {
            welcome.destroy();
        } else {
            welcome.start();
        }
        Intent homeIntent = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // A strictly greater time shows that the home screen fetched the settings itself.
        Backend.awaitTimed(() -> PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED.getValue(app) > signInFetch);
    }
}
