package com.cydalor.viggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.cydalor.viggle.activity.AboutPerkPointsActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.ActionModalPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        ActionModalPopup.INSTANCE.dismiss(false);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void agreeingUpdatesTheUserAndTheModalGoes() {
        Backend.signIn();
        // A screen without the home screen's startup modals: About Perk Points.
        screen = Robolectric.buildActivity(AboutPerkPointsActivity.class).setup();
        AboutPerkPointsActivity activity = screen.get();

        // The demo user has agreed to version 0 of the agreements; the settings hold version 1.
        View[] agree = new View[1];
        Backend.await(() -> {
            agree[0] = shownPopup() != null ? shownPopup().getContentView().findViewById(R.id.btn_agree) : null;
            return agree[0] != null;
        });
        assertFalse(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());
        agree[0].performClick();

        Backend.await(() -> shownPopup() == null);
        assertTrue(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());

        // The next return to the screen asks no more.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownPopup());
    }
}
