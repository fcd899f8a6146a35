package com.cydalor.viggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.cydalor.viggle.activity.home.HomeActivity;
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
 * The consent to changed agreements that every screen asks of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementConsentTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        Backend.start();
    }

    @After
    public void closeHome() {
        ActionModalPopup.INSTANCE.dismiss(false);
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void agreeingUpdatesTheUserAndTheModalGoes() {
        home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(Backend.signIn()).getNextStartedActivity()).setup();
        HomeActivity activity = home.get();

        // The demo user has agreed to version 0 of the agreements; the settings hold version 1.
        Backend.await(() -> shownPopup() != null && shownPopup().getContentView().findViewById(R.id.btn_agree) != null);
        assertFalse(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());
        shownPopup().getContentView().findViewById(R.id.btn_agree).performClick();

        Backend.await(() -> shownPopup() == null);
        assertTrue(PerkUserController.INSTANCE.getViggleUser(activity).hasUserAgreedToAllAgreements());

        // The next return to the screen asks no more.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPopup() == null);
    }
}
