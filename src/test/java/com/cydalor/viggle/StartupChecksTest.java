/*
 * Checks the home screen's start-up chain on Robolectric's default build and on an emulator
 * fingerprint. Each test signs in, builds HomeActivity and polls its popups until the chain
 * reaches either the exchange modal or the unsupported-device modal. exchangeModalShown treats a
 * cleared SHOULD_SHOW_POINTS_EXCHANGE_MODAL preference as the modal having been shown.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PreferencesController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

/**
 * The home screen's start-up chain: it refreshes the settings (GET /v4/settings.json), then checks
 * for an unsupported device (an emulator) before it goes on to its modals, the first of which is
 * the points exchange modal.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        Backend.start();
        Backend.closePopups();
    }

    private boolean exchangeModalShown() {
        return !PreferencesController.UserBooleanPreferences.SHOULD_SHOW_POINTS_EXCHANGE_MODAL.getValue(app);
    }

    @Test
    public void homeRefreshesSettingsAndRobolectricPassesTheDeviceCheck() {
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();
        long signInFetch = PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED.getValue(app);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        // Agreement popups are clicked through on each check; the wait ends once none is left and
        // the exchange flag is cleared.
        Backend.awaitTimed(() -> !Backend.clickInPopup("I Agree") && exchangeModalShown());

        assertTrue(PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED.getValue(app) > signInFetch);
        assertFalse(Backend.popupText().contains("Device not supported"));
        // Paused, the home screen goes no further in its chain once the modal is gone.
        home.pause();
    }

    @Test
    public void emulatorGetsTheUnsupportedDeviceModalAndTheChainStops() {
        // An emulator-style fingerprint makes the device check fail.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:9/PSR1.180720.075/5124027:user/release-keys");
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();

        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        Backend.awaitTimed(() -> Backend.popupText().contains("Sorry, Viggle is not supported on this device."));

        // Runs the main looper five seconds ahead so any delayed next step would have had time to
        // run; the unsupported-device modal must still be up and the exchange flag still set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Backend.popupText().contains("Device not supported"));
        assertFalse(exchangeModalShown());
    }
}
