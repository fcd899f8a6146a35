/*
 * Signs in, opens the home screen and its games center tab, and waits with awaitTimed because the
 * grid fills through delayed handler steps. A click on the second game yields an intent that is
 * turned into the web view activity. Its WebView shadow is then driven by hand: onPageFinished
 * makes the app inject its script, the session token is read from that script, and a request
 * carrying the token is handed to the JSInterface bridge. The test passes once the user's
 * available points rise by exactly 40.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.vapp.VAPPJavascriptInterface;
import com.cydalor.viggle.view.ViggleGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The games center job: the games list, a game opening in the VApp container, and the game
 * awarding points through the VApp bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesCenterTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void gameOpensInVAppAndItsPointsReachTheBalance() {
        Backend.signIn();
        // Built without an intent; it relies on the signed-in state that Backend.signIn() left in
        // the app.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_nav_item_games_center).performClick();

        // Waits for exactly two games in the grid's adapter, so the click below has a second entry
        // to hit.
        Backend.awaitTimed(() -> {
            ViggleGridView grid = home.findViewById(R.id.games_center_grid_view);
            return grid != null && grid.getAdapter().getCount() == 2;
        });
        // Earlier launches are cleared so that the next getNextStartedActivity returns the one
        // this click starts.
        shadowOf(home).clearNextStartedActivities();
        ViggleGridView grid = home.findViewById(R.id.games_center_grid_view);
        // Position 1 and id 1 pick the second game; getView builds a fresh item view just to pass
        // to the click listener.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViggleWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://games.example/trivia/harbor-lights", opened.getStringExtra("page_url"));

        ViggleWebViewActivity game = Robolectric.buildActivity(ViggleWebViewActivity.class, opened).setup().get();
        WebView webView = game.findViewById(R.id.vapp_webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://games.example/trivia/harbor-lights", page.getLastLoadedUrl());

        // The page finishes loading: the app injects the VApp script with the session token, and
        // the game calls the bridge as that script does.
        page.getWebViewClient().onPageFinished(webView, "https://games.example/trivia/harbor-lights");
        // After onPageFinished the last loaded URL is the injected script; the regex captures the
        // digits assigned to token.
        Matcher token = Pattern.compile("var token = '(\\d+)'").matcher(page.getLastLoadedUrl());
        assertTrue(token.find());
        VAPPJavascriptInterface bridge = (VAPPJavascriptInterface) page.getJavascriptInterface("JSInterface");
        // The balance is read before the call, so the wait compares against before + 40 instead of
        // a fixed total.
        long before = PerkUserController.INSTANCE.getPerkUser(game).getAvailablePerkPoints();
        // The third parameter is itself JSON holding points 40, escaped twice: once as a string
        // inside the outer JSON and once for Java.
        bridge.assignPoints("{\"request\":\"assignPoints\",\"token\":\"" + token.group(1)
                + "\",\"parameters\":[\"vappCallback1\",\"true\",\"{\\\"points\\\":40}\"]}");

        // The award reaches the balance only after the backend answers, hence await rather than an
        // immediate assert.
        Backend.await(() -> PerkUserController.INSTANCE.getPerkUser(game).getAvailablePerkPoints() == before + 40);
    }
}
