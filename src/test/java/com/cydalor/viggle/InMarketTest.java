/*
 * Drives two InMarket paths against the backend that Backend.start sets up, with
 * Backend.closePopups called before each test. The first test signs in, builds the home screen
 * from the intent sign-in started, answers the start-up modals until this home screen's Enable
 * button can be clicked, then checks the stored InMarket flags and the location permissions
 * requested. The second seeds the M2M State singleton with decision data naming an engagement url,
 * opens M2MWebViewActivity with no extras and checks that the page survives recreation.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PreferencesController;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * InMarket's nearby rewards: the last step of the home screen's start-up chain
 * (StartInMarketServiceAction) asks the user to enable them, then asks for location access.
 */
@RunWith(RobolectricTestRunner.class)
public class InMarketTest {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.closePopups();
    }

    @Test
    public void startupChainOffersNearbyRewardsAndEnablingAsksForLocation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(Backend.signIn()).getNextStartedActivity()).setup().get();

        // The user agrees to the updated terms and closes the chain's other modals with Back (also
        // those an earlier test's home screen left).
        Backend.awaitTimed(() -> {
            View enable = Backend.popupView("Enable");
            // The context check skips an Enable popup inflated for another activity, such as a
            // home screen an earlier test built, because only this home's click can set the
            // preferences and permission request checked below; performClick returns true only
            // when a click listener ran, which ends the wait.
            if (enable != null && enable.getContext() == home) {
                return enable.performClick();
            }
            // Any other popup is answered with I Agree when it offers that button, or else the
            // latest popup window is dismissed as Back would close it, so the next modal in the
            // chain can appear.
            if (!Backend.popupText().isEmpty() && !Backend.clickInPopup("I Agree")) {
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            }
            return false;
        });

        assertTrue(PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(home));
        assertFalse(PreferencesController.UserBooleanPreferences.SHOULD_REQUEST_INMARKET_PERMISSION.getValue(home));
        // Coarse then fine location, in that order, since assertArrayEquals compares position by
        // position.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
    }

    @Test
    public void engagementPageOpenedWithoutItsUrlKeepsThePageWhenRecreated() throws Exception {
        String url = Backend.start() + "/engagement";
        // The url reaches the activity only through this decision data, as the activity is built
        // with no intent extras.
        State.singleton().setDecisionData(new DecisionData(new JSONObject().put("interstitial_action_handler", url)));
        ActivityController<M2MWebViewActivity> page = Robolectric.buildActivity(M2MWebViewActivity.class).setup();

        // Recreation tears the activity down and builds it again; the checks below require it to
        // load the same url again rather than finish.
        page.recreate();

        assertFalse(page.get().isFinishing());
        WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        page.destroy();
    }
}
