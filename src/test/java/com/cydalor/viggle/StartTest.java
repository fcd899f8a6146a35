package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start job, from the manifest's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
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
    public void storedSessionFromSignInGoesHome() {
        Backend.signIn();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).create().get();
        assertTrue(welcome.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
