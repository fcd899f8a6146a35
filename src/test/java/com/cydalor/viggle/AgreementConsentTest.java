package com.cydalor.viggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalor.viggle.activity.AboutPerkPointsActivity;
import com.cydalor.viggle.controller.PerkUserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The consent to changed agreements that the app's screens ask of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementConsentTest {

    private ActivityController<AboutPerkPointsActivity> screen;

    @Before
    public void startBackend() {
        Backend.start();
    }

    @After
    public void closeScreen() {
        Backend.close(screen);
    }

    @Test
    public void agreeingUpdatesTheUserAndTheModalGoes() {
        Backend.signIn();
        // A screen without the home screen's startup modals: About Perk Points.
        screen = Robolectric.buildActivity(AboutPerkPointsActivity.class).setup();
        AboutPerkPointsActivity activity = screen.get();

        // The demo user has agreed to version 0 of the agreements; the settings hold version 1.
        Backend.await(() -> Backend.popupView(R.id.btn_agree) != null);
        assertFalse(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());
        Backend.popupView(R.id.btn_agree).performClick();

        Backend.await(() -> Backend.shownPopup() == null);
        assertTrue(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());

        // The next return to the screen asks no more.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Backend.shownPopup());
    }
}
