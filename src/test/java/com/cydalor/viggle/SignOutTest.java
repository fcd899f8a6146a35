/*
 * Robolectric tests cover signing out from the home screen. The rewards page's log-out broadcast
 * makes home start a log-out intent, and each test then feeds that intent back to home through
 * newIntent. The tests check that home then opens the welcome screen and finishes, and that the
 * session, the stored user and the Facebook share token are cleared. They also check that signing
 * out after the token has ended sends the user-unregister request exactly once. The local
 * broadcast manager's singleton is reset before each test, and the home controller is closed after
 * each one.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.backend.BackendServer;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthAPIRequestController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Signing out from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * Set by each test so that closeHome can close it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // The broadcast manager is a process-wide singleton holding the application of the test
        // that first used it; this test's application gets its own.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field set to null, the next getInstance builds a manager for the current
        // application.
        instance.set(null, null);
    }

    @After
    public void closeHome() {
        Backend.close(home);
    }

    @Test
    public void signOutFromTheRewardsPageGoesToWelcomeWithTheSessionGone() {
        home = Backend.openHome();
        HomeActivity activity = home.get();

        // The rewards page signs the user out through its broadcast.
        ((NavigationView) activity.findViewById(R.id.navigation_drawer_view)).getMenu()
                .performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        // Idling lets the move to the rewards page finish before the broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // sendBroadcastSync delivers at once on this thread, so the log-out intent has already
        // been started when the next line reads it.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.jalsafen.action.LOG_OUT"));
        Intent logOut = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.viggle.actions.LOG_OUT", logOut.getAction());

        // Home acts on the log-out only when the intent arrives as a new intent, and it then
        // starts welcome and finishes.
        home.newIntent(logOut);
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(activity));
        assertNull(PerkUserController.INSTANCE.getPerkUser(activity));

        // The launcher now shows the intro pages instead of going home.
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity launched = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertFalse(launched.isFinishing());
    }

    @Test
    public void signOutRemovesTheStoredFacebookShareToken() {
        home = Backend.openHome();
        HomeActivity activity = home.get();
        // The token is set after home is open, so only the sign-out can remove it.
        PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.setValue(activity, "share-token");
        ((NavigationView) activity.findViewById(R.id.navigation_drawer_view)).getMenu()
                .performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        shadowOf(Looper.getMainLooper()).idle();

        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.jalsafen.action.LOG_OUT"));
        home.newIntent(shadowOf(activity).getNextStartedActivity());

        assertNull(PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.getValue(activity));
    }

    @Test
    public void signOutAfterTheTokenEndedLeavesNoSessionAndUnregistersOnce() {
        home = Backend.openHome();
        HomeActivity activity = home.get();
        ((NavigationView) activity.findViewById(R.id.navigation_drawer_view)).getMenu()
                .performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Requests are still under way when the token ends and the user signs out.
        OnRequestFinishedListener<PerkUser> ignored = new OnRequestFinishedListener<PerkUser>() {
            @Override
            public void onSuccess(PerkUser result, String message) {
            }

            @Override
            public void onFailure(ErrorType errorType, PerkResponse<PerkUser> response) {
            }
        };
        // Thirty user requests are sent and never waited on; their results go to a listener that
        // does nothing.
        for (int i = 0; i < 30; i++) {
            ViggleAPIRequestController.INSTANCE.getUser(activity, ignored);
        }
        // The token's lifetime has passed: the backend has ended it and the app's session expired.
        BackendServer.endTokens();
        // Date(0) is the start of the epoch, long before now, so any check against the current
        // time finds the session expired.
        ReflectionHelpers.setField(AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(activity),
                "expirationTime", new Date(0));
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.jalsafen.action.LOG_OUT"));
        home.newIntent(shadowOf(activity).getNextStartedActivity());

        // After the first unregister arrives, another 1.5 seconds of wall-clock time pass so that
        // any repeated unregister from the pending requests is recorded before the count is
        // checked.
        Backend.await(() -> unregisters() > 0);
        long end = System.currentTimeMillis() + 1500;
        Backend.await(() -> System.currentTimeMillis() > end);
        assertEquals(1, unregisters());
        assertNull(AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(activity));
    }

    private static long unregisters() {
        // Counts the requests the backend recorded that start with DELETE on a /v2/users/ path.
        return BackendServer.received().stream().filter(r -> r.startsWith("DELETE /v2/users/")).count();
    }
}
