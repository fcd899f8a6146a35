/*
 * Each test begins from Backend.start(); most sign in, build the home screen, then follow each
 * step by taking the started intent from the starting activity's shadow and building the next
 * activity from it. Outcomes are read from side effects: the user's point balance, events caught
 * by an analytics listener, the URL last loaded into a shadow WebView, and calls made to player
 * callbacks. Background work is waited for with Backend.await and Backend.awaitTimed, or by idling
 * the main looper.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayer;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayerActivity;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayerCallback;
import com.cydalor.viggle.ads.offerWall.OfferWallPartner;
import com.cydalor.viggle.ads.tpan.OnTPANCategoryAdsDownloadedListener;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.vapp.VAPPJavascriptInterface;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ads job: a watched ad awards its points, a VApp page keeps the session's tokens to their own
 * host, third-party ad categories hear when their ads are fetched, and the commercial-break player
 * ends a break in which no ad plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Categories heard by the TPAN test; held here, as the controller keeps its callbacks weakly. */
    private final List<TPANAdCategory> tpanCategoriesHeard = new ArrayList<>();
    /**
     * A field and not an inline argument, so this listener stays reachable until the test asserts;
     * each call appends its category to the list above.
     */
    private final OnTPANCategoryAdsDownloadedListener tpanCategoryListener = tpanCategoriesHeard::add;

    /** An ad as the ad server's native custom template carries it: a VApp page worth 2 points. */
    private static final class ServedAd implements NativeCustomTemplateAd {
        /**
         * Asset texts by name; getText returns null for any name not put here, as for an absent
         * asset.
         */
        private final Map<String, String> assets = new HashMap<>();

        ServedAd() {
            assets.put("AdminID", "7");
            assets.put("AdType", "VAPP");
            assets.put("VAPPType", "HTML");
            // The first test expects the balance to rise by exactly this amount.
            assets.put("Points", "2");
            // The first test reports the page finished under this same URL.
            assets.put("HTMLURL", "https://ads.example/watch.html");
        }

        @Override
        public List<String> getAvailableAssetNames() {
            // A new list on each call, so callers cannot change the asset map through it.
            return new ArrayList<>(assets.keySet());
        }

        @Override
        public CharSequence getText(String assetName) {
            return assets.get(assetName);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            // The ad has no image assets, so null is returned for every name.
            return null;
        }

        /**
         * Clicks and impressions are not recorded; no test checks them.
         */
        @Override
        public void performClick(String assetName) {
        }

        @Override
        public void recordImpression() {
        }
    }

    /** Records the ad events the app reports to its analytics listeners. */
    private static final class TrackedEvents implements AnalyticsManager.OnTrackingEventFiredListener {
        /**
         * Only manual events are kept, in the order fired; the first test looks for the
         * ad-finished event among them.
         */
        final List<AnalyticsManager.ManualTrackingEvent> events = new ArrayList<>();

        @Override
        public void onActivityStarted(Context caller) {
        }

        @Override
        public void onActivityEnded(Context caller) {
        }

        @Override
        public void onTrackError(String errorId, String description, Throwable error) {
        }

        @Override
        public void onManualEventFired(Context caller, AnalyticsManager.ManualTrackingEvent event, Map<String, String> map) {
            events.add(event);
        }

        @Override
        public void onAutomatedEventFired(Context caller, String eventTrackingId, Map<String, String> map) {
        }
    }

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void watchedAdAwardsItsPointsAndIsReportedFinished() {
        Backend.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_nav_item_offer_walls).performClick();
        // Waits until the fragment added by the nav item click both exists and is resumed, since
        // the ad is played from it.
        Backend.awaitTimed(() -> home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS") != null
                && home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS").isResumed());
        Fragment offerWalls = home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS");
        // Drops intents started so far, so the next started activity read below is the ad
        // player's.
        shadowOf(home).clearNextStartedActivities();
        TrackedEvents tracked = new TrackedEvents();
        // Registered only now, so only events fired from this point on are caught.
        AnalyticsManager.getInstance(home).registerOnTrackingEventFiredListener(tracked);
        // Baseline for the balance check, which expects exactly the ad's points added.
        long before = PerkUserController.INSTANCE.getPerkUser(home).getAvailablePerkPoints();

        // The watch-video card's ad, once served (the ads stand-in never fills), is played as the
        // preroll player plays a downloaded ad.
        AdModel ad = new AdModel(new ServedAd(), false);
        // The same AdModel instance is given to both calls, so the state recorded here belongs to
        // the ad being played.
        AdController.INSTANCE.updateAdState(home, AdUnit.OFFER_WALL_REWARDED_VIDEO, ad, AdModel.AdState.AD_VIEWED);
        // The cast throws ClassCastException unless the watch-video handler implements
        // PrerollAdPlayCallback.
        AdController.INSTANCE.playDownloadedAd(offerWalls, AdUnit.OFFER_WALL_REWARDED_VIDEO, ad, 2049,
                (PrerollAdPlayCallback) OfferWallPartner.WATCH_VIDEO.actionHandler);
        // Started for a result, so the player's result can be handed back to home below.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ViggleWebViewActivity.class.getName(), started.intent.getComponent().getClassName());

        ViggleWebViewActivity player = Robolectric.buildActivity(ViggleWebViewActivity.class, started.intent).setup().get();
        WebView webView = player.findViewById(R.id.vapp_webview);
        ShadowWebView page = shadowOf(webView);
        // Robolectric's WebView fires no page callbacks, so onPageFinished is called by hand; the
        // script the app then loads carries the token the regex pulls from the last loaded URL.
        page.getWebViewClient().onPageFinished(webView, "https://ads.example/watch.html");
        // The bridge call below sends back these same digits as its token.
        Matcher token = Pattern.compile("var token = '(\\d+)'").matcher(page.getLastLoadedUrl());
        assertTrue(token.find());
        // The ad's page reports the ad watched to the end and asks to be dismissed.
        ((VAPPJavascriptInterface) page.getJavascriptInterface("JSInterface")).end("{\"request\":\"end\",\"token\":\""
                + token.group(1) + "\",\"parameters\":[\"\",\"true\",\"true\",\"{}\"]}");

        // Polls until the player has finished and the balance rose by exactly 2, as both happen
        // off the test's thread.
        Backend.await(() -> player.isFinishing()
                && PerkUserController.INSTANCE.getPerkUser(home).getAvailablePerkPoints() == before + 2);
        // Delivers the player's result code and intent to home as the system would after it
        // finishes, before the tracked events are checked.
        shadowOf(home).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(tracked.events.contains(AnalyticsManager.ManualTrackingEvent.EVENT_AD_FINISHED));
    }

    /** A VApp page gets the session's tokens; a page on another host that it opens gets none. */
    @Test
    public void vappPageOpenedOnAnotherHostGetsNoSessionTokens() throws Exception {
        // Scoped to the VApp page's host, so it is a session token only for that host.
        BasicClientCookie highToken = new BasicClientCookie("high_token", "high-123");
        highToken.setDomain("vapps.app.example");
        // The shared cookie store the app reads session tokens from.
        ServiceManager.cookieStore.addCookie(highToken);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VAppWebView.class)
                .putExtra(VAppWebView.VAPP_URL, "https://vapps.app.example/quiz")
                .putExtra(VAppWebView.IS_VAPP_FLAG, true).putExtra(VAppWebView.VAPP_URL_IS_FULL, true);
        VAppWebView vapp = Robolectric.buildActivity(VAppWebView.class, open).setup().get();
        ShadowWebView page = shadowOf(vapp.webView);
        // The token reaches the page as a name and value pair in the loaded URL.
        assertTrue(page.getLastLoadedUrl().contains("high_token=high-123"));

        // As above, the page load is finished by hand so the app injects its script and token.
        page.getWebViewClient().onPageFinished(vapp.webView, page.getLastLoadedUrl());
        Matcher token = Pattern.compile("var token = '(\\d+)'").matcher(page.getLastLoadedUrl());
        assertTrue(token.find());
        // The bridge is fetched untyped and its method found and called by reflection;
        // setAccessible lets the call through when the bridge's class is not public.
        Object bridge = page.getJavascriptInterface("JSInterface");
        Method present = bridge.getClass().getMethod("presentModalViewController", String.class);
        present.setAccessible(true);
        // Asks the page to open a URL on a different host, signed with the token from the injected
        // script.
        present.invoke(bridge, "{\"request\":\"presentModalViewController\",\"token\":\"" + token.group(1)
                + "\",\"parameters\":[\"\",\"https://elsewhere.example/page\"]}");

        // The second page is built from the intent the first page started.
        VAppWebView opened = Robolectric.buildActivity(VAppWebView.class, shadowOf(vapp).getNextStartedActivity()).setup().get();
        String loaded = shadowOf(opened.webView).getLastLoadedUrl();
        assertTrue(loaded.startsWith("https://elsewhere.example/page"));
        // The cookie's value must not reach the other host's URL.
        assertFalse(loaded.contains("high-123"));
    }

    /** A category whose ads another category is fetching already hears once that fetch ends. */
    @Test
    public void categoryFetchedForAnotherCategoryHearsWhenTheFetchEnds() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is a process-wide singleton, so its state is emptied first to keep
        // earlier fetches out of this test.
        TPANAdController.INSTANCE.clearData();
        // The rewarded-video prefetch is still fetching the network that interstitials share.
        TPANAdController.INSTANCE.downloadTPANsAd(app, TPANAdCategory.REWARDED_VIDEO, null, false);
        TPANAdController.INSTANCE.downloadTPANsAd(app, TPANAdCategory.INTERSTITIAL, tpanCategoryListener, false);
        // Runs pending main-thread work, which delivers the fetch result to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call, for the interstitial category; the rewarded-video request had no
        // listener to hear it.
        assertEquals(Collections.singletonList(TPANAdCategory.INTERSTITIAL), tpanCategoriesHeard);
    }

    @Test
    public void commercialBreakWithNoFillEndsWithNoAdWatched() {
        Backend.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        // Callback calls in order as text, so the first and last can be compared as strings.
        List<String> calls = new ArrayList<>();
        CommercialBreakPlayerCallback show = new CommercialBreakPlayerCallback() {
            @Override
            public void onCommercialBreakPlayerStarted(AdUnit adUnit, boolean hasStarted) {
                calls.add("player started " + hasStarted);
            }

            @Override
            public void onCommercialBreakPlayerFinished(AdUnit adUnit, int total, int downloaded, int started, int finished) {
                calls.add("player finished " + total + " " + downloaded + " " + started + " " + finished);
            }

            // Per-ad events are not recorded; only the player's start and finish are asserted.
            @Override
            public void onCommercialBreakAdStarted(AdUnit adUnit, int index, boolean hasStarted) {
            }

            @Override
            public void onCommercialBreakAdFinished(AdUnit adUnit, int index, boolean hasFinished) {
            }
        };

        // A break of two ads, as the show page plays one, with its request code.
        CommercialBreakPlayer.INSTANCE.playCommercialBreakAds(home, AdUnit.SHOW_PAGE_PROGRESS_BAR, 2, 6000, null, show);
        // The break's player is started for a result, and its intent is used to build the player
        // activity.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        CommercialBreakPlayerActivity player = Robolectric.buildActivity(CommercialBreakPlayerActivity.class, started.intent)
                .setup().get();
        // Waits until the player finishes by itself, with no input from the test.
        Backend.await(player::isFinishing);
        // Passes the player's result to the ad controller, as home's activity result would, before
        // the callback calls are checked.
        AdController.INSTANCE.onActivityResult(home, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());

        // Both slots were taken from the waterfall; no SDK started an ad, so none was watched.
        assertEquals("player started true", calls.get(0));
        // The counts follow the callback's parameter order: total 2, downloaded 2, started 0,
        // finished 0.
        assertEquals("player finished 2 2 0 0", calls.get(calls.size() - 1));
    }
}
