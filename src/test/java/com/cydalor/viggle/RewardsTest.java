/*
 * Checks the Perk rewards pages that HomeActivity shows in a WebView inside its content frame.
 * loadedUrl reads the last url that WebView loaded, or null while no web view is in the frame, and
 * each test waits on it before asserting. The first test opens Rewards from the drawer, goes back
 * with Back and delivers a reward_details link through newIntent; both urls must end with the
 * session's access token. The second opens sweepstakes while the rewards page shows and checks
 * that Back brings the main rewards page back.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.view.navigation.ViggleNavigationView;
import com.jalsafen.request.auth.AuthAPIRequestController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The rewards job: the drawer's Rewards item and a reward details link open the Perk rewards web
 * pages in the home screen, on the rewards host with the user's access token.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    private static String loadedUrl(HomeActivity home) {
        WebView webView = home.findViewById(R.id.content_frame).findViewById(R.id.web_view);
        // Null until a view with id web_view is inside content_frame; the waits below rely on that
        // null.
        return webView != null ? shadowOf(webView).getLastLoadedUrl() : null;
    }

    @Test
    public void rewardsAndRewardDetailsLoadTheirPagesWithTheAccessToken() {
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        HomeActivity home = controller.get();
        // The expected urls end with this token, read from the signed-in session.
        String token = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(home).getAccessToken();

        ViggleNavigationView drawer = home.findViewById(R.id.navigation_drawer_view);
        // Runs the drawer item's action directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        Backend.awaitTimed(() -> loadedUrl(home) != null);
        assertEquals("https://rewards.example/redemption/main/points?access_token=" + token, loadedUrl(home));

        // Back to the home feed, then a reward details link (as the home rewards row or a push opens it).
        home.onBackPressed();
        // newIntent delivers the link to the home screen that is already running.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("perk://viggle/reward_details?uuid=RW-0002")));
        // String.valueOf turns a null url into "null", so contains can be called before any page
        // has loaded.
        Backend.awaitTimed(() -> String.valueOf(loadedUrl(home)).contains("RW-0002"));
        assertEquals("https://rewards.example/redemption/rewardsdetail/points/RW-0002?access_token=" + token, loadedUrl(home));
    }

    @Test
    public void aPageAskedForWhileAnotherShowsIsLoadedAndBackReturnsToTheFirst() {
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        HomeActivity home = controller.get();

        ViggleNavigationView drawer = home.findViewById(R.id.navigation_drawer_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        Backend.awaitTimed(() -> loadedUrl(home) != null);

        controller.newIntent(new Intent("com.viggle.actions.OPEN_SWEEPSTAKES"));
        // Waiting on /sweeps/ tells the new page apart from the main rewards page already loaded.
        Backend.awaitTimed(() -> String.valueOf(loadedUrl(home)).contains("/sweeps/"));
        assertTrue(loadedUrl(home).startsWith("https://rewards.example/redemption/sweeps/points?access_token="));

        home.onBackPressed();
        // Back must restore the earlier main page rather than leave the frame without it.
        Backend.awaitTimed(() -> String.valueOf(loadedUrl(home)).contains("/main/"));
        assertTrue(loadedUrl(home).startsWith("https://rewards.example/redemption/main/points?access_token="));
    }
}
