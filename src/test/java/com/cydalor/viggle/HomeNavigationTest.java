/*
 * Each test opens home through Backend.openHome, which signs in, starts the home screen from
 * sign-in's intent and dismisses the startup modal; @After closes it again. Checks are of two
 * kinds: fragment swaps, read from the content frame after idling the main looper, and screen
 * launches, read from the shadow's queue of started activities. Drawer items are fired through the
 * menu's performIdentifierAction; action intents and perk links are delivered to the running
 * screen through the controller's newIntent.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.cydalor.viggle.activity.AboutPerkPointsActivity;
import com.cydalor.viggle.activity.PerkExchangeActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.fragments.GamesCenterFragment;
import com.cydalor.viggle.fragments.LeaderboardsFragment;
import com.cydalor.viggle.fragments.OfferWallsFragment;
import com.cydalor.viggle.fragments.bonusItem.BonusItemsFragment;
import com.cydalor.viggle.fragments.home.HomeFragment;
import com.cydalor.viggle.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ways out of the home screen: bottom navigation, check-in button, drawer, action intents and
 * perk://viggle links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        Backend.start();
    }

    @After
    public void closeHome() {
        Backend.close(home);
    }

    private HomeActivity openHome() {
        home = Backend.openHome();
        return home.get();
    }

    /**
     * Fragment transactions commit on the main looper, so it is idled first; the result is
     * whatever fragment now sits in content_frame.
     */
    private static Fragment shown(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Takes one intent off the queue per call, so each assertion sees only the launch of the
     * action just fired; null when nothing was started. Meant for explicit intents, as the class
     * name comes from the component.
     */
    private static String started(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bottomNavigationAndCheckInButtonOpenTheirScreens() {
        HomeActivity activity = openHome();
        // HomeFragment is shown right after startup, and the last tab click returns to it.
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.findViewById(R.id.navigation_nav_item_bonus_shows).performClick();
        assertTrue(shown(activity) instanceof BonusItemsFragment);
        activity.findViewById(R.id.navigation_nav_item_games_center).performClick();
        assertTrue(shown(activity) instanceof GamesCenterFragment);
        activity.findViewById(R.id.navigation_nav_item_offer_walls).performClick();
        assertTrue(shown(activity) instanceof OfferWallsFragment);
        activity.findViewById(R.id.navigation_nav_item_home).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);

        // The floating button starts SearchActivity instead of swapping a fragment.
        activity.findViewById(R.id.home_page_fab).performClick();
        assertEquals(SearchActivity.class.getName(), started(activity));
    }

    @Test
    public void bottomNavigationTapFiresItsTrackingEvent() {
        HomeActivity activity = openHome();
        // Registered after openHome, so startup events are not collected; only automated events
        // are recorded, as their id and list_item_name value.
        final List<String> fired = new ArrayList<>();
        AnalyticsManager.getInstance(activity).registerOnTrackingEventFiredListener(new AnalyticsManager.OnTrackingEventFiredListener() {
            public void onActivityStarted(Context caller) {}
            public void onActivityEnded(Context caller) {}
            public void onTrackError(String errorId, String description, Throwable error) {}
            public void onManualEventFired(Context caller, AnalyticsManager.ManualTrackingEvent event, Map<String, String> map) {}
            public void onAutomatedEventFired(Context caller, String eventTrackingId, Map<String, String> map) {
                fired.add(eventTrackingId + " " + map.get("list_item_name"));
            }
        });

        activity.findViewById(R.id.navigation_nav_item_games_center).performClick();
        // A one-entry list: the tap fires exactly one automated event between registration and
        // this check.
        assertEquals("[BottomNavigation.Games.Clicked Games]", fired.toString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeActivity activity = openHome();
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer_view);

        // Rewards loads a web page in the content frame instead of starting a screen; only the
        // prefix is checked, since the query after the question mark varies.
        drawer.getMenu().performIdentifierAction(R.id.navigation_nav_item_rewards, 0);
        assertTrue(webPageUrl(activity).startsWith("https://rewards.example/redemption/main/points?"));
        drawer.getMenu().performIdentifierAction(R.id.menu_item_exchange_perk_points, 0);
        assertEquals(PerkExchangeActivity.class.getName(), started(activity));
        drawer.getMenu().performIdentifierAction(R.id.menu_item_about_perk_points, 0);
        assertEquals(AboutPerkPointsActivity.class.getName(), started(activity));
        drawer.getMenu().performIdentifierAction(R.id.menu_item_invite_friends, 0);
        assertEquals(SocialShareActivity.class.getName(), started(activity));
        // This item adds a dialog fragment, found by tag, rather than a screen; the looper is
        // idled so the transaction commits first.
        drawer.getMenu().performIdentifierAction(R.id.menu_item_like_us_on_facebook, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PerkFacebookLikeDialog") != null);
        // This launch is checked by its data URL, not by a component.
        drawer.getMenu().performIdentifierAction(R.id.menu_item_perk_apps, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://v2.rewards-portal.example/webview/apps/tv",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionIntentsAndPerkLinksReachTheirScreens() {
        HomeActivity activity = openHome();

        // newIntent delivers to the already running activity; this custom action swaps in the
        // leaderboards fragment.
        home.newIntent(new Intent("com.viggle.actions.OPEN_LEADERBOARDS"));
        assertTrue(shown(activity) instanceof LeaderboardsFragment);
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("perk://viggle/bonus_shows")));
        assertTrue(shown(activity) instanceof BonusItemsFragment);
        // The link also checks the matching bottom navigation item, so the tab state follows links
        // and not only taps.
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.viggle_navigation_view)).getMenu()
                .findItem(R.id.navigation_nav_item_bonus_shows).isChecked());

        // The tms_id query value is passed on as the programId extra of the ShowPageActivity
        // launch.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("perk://viggle/show?tms_id=EP000000010001")));
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("EP000000010001", show.getStringExtra("programId"));

        // The uuid from the link ends up in the path of the rewards detail page.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("perk://viggle/reward_details?uuid=RW-0001")));
        assertTrue(webPageUrl(activity).startsWith("https://rewards.example/redemption/rewardsdetail/points/RW-0001?"));
        // The bottom navigation leads on from the page.
        activity.findViewById(R.id.navigation_nav_item_bonus_shows).performClick();
        assertTrue(shown(activity) instanceof BonusItemsFragment);
    }

    /** The page that the web page in the content frame loads. */
    private static String webPageUrl(HomeActivity activity) {
        // The shown fragment's view must contain a WebView; the first one found in its tree is
        // used.
        WebView web = Backend.find(shown(activity).getView(), WebView.class);
        return shadowOf(web).getLastLoadedUrl();
    }
}
