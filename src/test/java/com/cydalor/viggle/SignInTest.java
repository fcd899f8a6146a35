/*
 * Robolectric tests of the sign-in screen run against the backend started before each test. A
 * wrong password shows an inline error and keeps the screen open, and then the right password
 * finishes the screen and starts home. The forgotten-password link loads its page in a web view
 * fragment, and a Facebook sign-in whose screen returns cancelled shows the Facebook error.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The sign-in screen's error paths, forgotten password and Facebook sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void wrongPasswordShowsErrorThenRightOneGoesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.activity_login_et_password);
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(Backend.EMAIL);
        password.setText("wrong-password");
        login.findViewById(R.id.activity_login_button).performClick();
        TextView error = login.findViewById(R.id.activity_login_tv_email_error);
        Backend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or password", error.getText().toString());
        // After the error, no screen has been started and the login stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        password.setText(Backend.PASSWORD);
        login.findViewById(R.id.activity_login_button).performClick();
        // A collection may come while the requests are out, as on a device.
        Backend.await(() -> {
            System.gc();
            return login.isFinishing();
        });
        // A successful sign-in hides the earlier error again before home is started.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensItsRewardsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tv_forgot_password).performClick();
        // Idling runs the fragment change that the click posted, so the container holds the web
        // page fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = login.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
        WebView web = page.getView().findViewById(R.id.web_view);
        // The web view's last loaded address must be the rewards site's forgot-password page.
        assertEquals("https://rewards.example/authentication/forgot-password", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookSignInThatDoesNotCompleteShowsError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_b_facebook).performClick();
        // Facebook can't be reached: its sign-in screen comes back without a result.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data intent is what the login screen receives when the sign-in
        // never completed.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        TextView error = login.findViewById(R.id.activity_login_tv_facebook_error);
        Backend.await(() -> error.getVisibility() == View.VISIBLE);
        // The error text is the not-authorized string resource, and the login stays open.
        assertEquals(login.getString(R.string.facebook_access_not_authorized), error.getText().toString());
        assertFalse(login.isFinishing());
    }
}
