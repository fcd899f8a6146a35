/*
 * Opens the settings screen the way the drawer does and checks what it offers.
 * openSettingsFromDrawer signs in, builds the home screen, clicks the drawer's settings button,
 * hands the intent that click starts back to home through newIntent, and builds SettingsActivity
 * from the intent home then starts; it keeps the home controller in a field so tests can read
 * preferences and start the Nielsen SDK with home's context. The tests check the preference keys,
 * a legal page and the alert time, the Nielsen measurement page once the SDK has started, and the
 * errors shown when linking Twitter or Facebook fails.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.settings.SettingsActivity;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.nielsenplayer.nielsen.view.NielsenMeasurementSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen, opened from the home screen's drawer (OPEN_SETTINGS).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettingsFromDrawer, so it holds this test's home screen only after that call.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.closePopups();
    }

    /** Signs in, opens the home screen and taps the settings arrow in the drawer's header. */
    private ActivityController<SettingsActivity> openSettingsFromDrawer() {
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(Backend.signIn()).getNextStartedActivity()).setup();
        home.get().findViewById(R.id.nav_drawer_open_setting_btn_layout).performClick();
        // The drawer click starts an intent that is handed back to home itself; once home handles
        // it through newIntent, it starts the settings screen taken on the next line.
        home.newIntent(shadowOf(home.get()).getNextStartedActivity());
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Home is paused and stopped, as an activity covered by another is, before the settings
        // screen is built.
        home.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup();
    }

    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        // The preference screen is the fragment in fragment_container; a legal page replaces it
        // there, so this cast holds only while the preferences show.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void drawerOpensSettingsWhosePagesOpenAndWhoseAlertTimeIsKept() {
        ActivityController<SettingsActivity> controller = openSettingsFromDrawer();
        SettingsActivity settings = controller.get();
        PreferenceFragmentCompat preferences = preferences(settings);
        for (String key : new String[] {"my_account", "reset_password", "link_facebook_account", "link_twitter_account",
                "alert_time", "channel_list", "privacy_policy", "terms_of_loyalty", "terms_of_use",
                "nielsen_measurement_settings"}) {
            // The key is the assertion message, so a failure names the missing preference.
            assertTrue(key, preferences.findPreference(key) != null);
        }

        // A legal page opens in the settings screen, at the address the settings give.
        preferences.findPreference("terms_of_use").performClick();
        // Idling runs the fragment transaction the click posts, so the legal page is in
        // fragment_container by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        View page = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("http://legal.example/terms/terms-of-use/", shadowOf(Backend.find(page, WebView.class)).getLastLoadedUrl());
        // Pops the legal page so the preference fragment, still held in preferences, shows again.
        settings.getSupportFragmentManager().popBackStackImmediate();

        // The reminder alert time picked in its dialog is kept when the screen is left.
        preferences.findPreference("alert_time").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 3 of the dialog's list is the choice whose summary reads 5 minutes before; getView
        // supplies a view for performItemClick.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 minutes before", preferences.findPreference("alert_time").getSummary());
        // The value is read after the screen is destroyed, so it must have been stored rather than
        // only shown as the summary; home's context reads the same user preferences.
        controller.pause().stop().destroy();
        assertEquals(5, (int) PreferencesController.UserIntPreferences.ALERT_TIME_IN_MINUTES.getValue(home.get()));
    }

    @Test
    public void nielsenPreferenceOpensTheMeasurementSettingsOnceTheSdkHasStarted() {
        ActivityController<SettingsActivity> controller = openSettingsFromDrawer();
        // The SDK starts as the ad player starts it for a Nielsen ad.
        NielsenPlayerController.INSTANCE.initialize(home.get(), "YOUR_NIELSEN_APP_ID", () -> { });
        // Runs whatever the initialisation posted to the main looper before the settings screen is
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // A new SettingsActivity built from the same intent creates its preferences after the SDK
        // has started, which is the case this test covers.
        controller = Robolectric.buildActivity(SettingsActivity.class, controller.getIntent()).setup();

        preferences(controller.get()).findPreference("nielsen_measurement_settings").performClick();
        Intent measurement = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NielsenMeasurementSettingsActivity.class.getName(), measurement.getComponent().getClassName());

        NielsenMeasurementSettingsActivity page =
                Robolectric.buildActivity(NielsenMeasurementSettingsActivity.class, measurement).setup().get();
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.perk_nielsen_settings_tool_bar).isShown());
        String optOutPage = shadowOf((WebView) page.findViewById(R.id.com_jalsafen_nielsen_player_settings_page)).getLastLoadedUrl();
        assertTrue(optOutPage, optOutPage.contains("nielsenappsdk://1"));
    }

    @Test
    public void linkingTwitterOrFacebookWithoutTheirServicesShowsAnErrorAndStaysUnlinked() {
        SettingsActivity settings = openSettingsFromDrawer().get();
        CheckBoxPreference twitter = (CheckBoxPreference) preferences(settings).findPreference("link_twitter_account");
        CheckBoxPreference facebook = (CheckBoxPreference) preferences(settings).findPreference("link_facebook_account");

        // The demo user first agrees to the updated terms, which the screen asks for.
        Backend.awaitTimed(() -> Backend.clickInPopup("I Agree"));
        // Waits until the terms popup is gone, so the popupText checks below see the error
        // messages instead of it.
        Backend.awaitTimed(() -> !Backend.popupText().contains("I Agree"));

        twitter.performClick();
        Backend.awaitTimed(() -> Backend.popupText().contains("Twitter sign-in is not available."));
        // The failed link leaves the checkbox unchecked.
        assertFalse(twitter.isChecked());

        // Facebook's own sign-in screen opens; the user comes back from it without signing in.
        facebook.performClick();
        // Facebook's sign-in is started for a result, so it is taken from the for-result queue and
        // answered with receiveResult.
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", signIn.intent.getComponent().getClassName());
        // RESULT_CANCELED with no data is the result of leaving the sign-in screen without signing
        // in.
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        Backend.awaitTimed(() -> Backend.popupText().contains("Something went wrong. Please try again."));
        assertFalse(facebook.isChecked());
        // The title stays the one offering to link, showing no account was linked.
        assertEquals("Link Facebook account", facebook.getTitle());
    }
}
