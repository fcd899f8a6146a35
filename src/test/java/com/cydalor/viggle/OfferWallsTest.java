package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.ads.offerWall.OfferWallPartner;
import com.cydalor.viggle.controller.PerkUserController;
import com.fyber.Fyber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The offer walls job: the partners' cards, and a partner's wall refreshing the user's points
 * once it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallsTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void closingPartnerWallRefreshesPoints() throws ReflectiveOperationException {
        Backend.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_nav_item_offer_walls).performClick();
        Backend.awaitTimed(() -> home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS") != null
                && home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS").getView() != null);

        GridView walls = (GridView) home.getSupportFragmentManager().findFragmentByTag("OFFER_WALLS").getView();
        assertEquals(OfferWallPartner.values().length, walls.getAdapter().getCount());
        assertEquals(PerkUserController.INSTANCE.getPerkUserUUID(home), fyberUserId());
        long onServer = PerkUserController.INSTANCE.getPerkUser(home).getAvailablePerkPoints();
        // The points shown are out of date, as after offers completed on a partner's wall.
        PerkUserController.INSTANCE.updatePerkPoints(home, onServer - 100);

        View peanutLabs = walls.getAdapter().getView(OfferWallPartner.PEANUT_LABS.ordinal(), null, walls);
        peanutLabs.findViewById(R.id.action_button).performClick();

        // The partner's stand-in opens its wall and closes it again; the app then asks for the user.
        Backend.await(() -> PerkUserController.INSTANCE.getPerkUser(home).getAvailablePerkPoints() == onServer);
    }

    /** The user id that the home screen started the Fyber SDK (its stand-in) with. */
    private static String fyberUserId() throws ReflectiveOperationException {
        Field settings = Fyber.class.getDeclaredField("sSettings");
        settings.setAccessible(true);
        Field userId = Fyber.Settings.class.getDeclaredField("mUserId");
        userId.setAccessible(true);
        return (String) userId.get(settings.get(null));
    }
}
