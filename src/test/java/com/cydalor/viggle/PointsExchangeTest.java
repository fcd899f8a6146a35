/*
 * Runs the exchange flow for the demo user from the home screen's exchange modal to the success
 * screen, then checks the monthly limit from the exchange screen alone. The first test takes each
 * screen from the intent the previous one started; the exchange screen opens filled with the whole
 * Viggle balance, and the success screen shows the new Perk balance. The second test repeats an
 * over-limit exchange until the limit message shows, then checks that nothing was exchanged and
 * the screen stayed open.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cydalor.viggle.activity.PerkExchangeActivity;
import com.cydalor.viggle.activity.PerkExchangeSuccessActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.ActionModalPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The points exchange job: the home screen's exchange modal, the exchange screen and its success
 * screen, against the backend replacement (demo user: 12000 Viggle points, 250 Perk points; 20
 * Viggle points make 1 Perk point).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsExchangeTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void homeModalLeadsToExchangeThatConvertsPointsAndShowsNewBalance() {
        Intent homeIntent = shadowOf(Backend.signIn()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        Backend.awaitTimed(() -> Backend.popupView(R.id.exchange_modal_exchange_now) != null);
        Backend.popupView(R.id.exchange_modal_exchange_now).performClick();
        Backend.awaitTimed(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent exchangeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(PerkExchangeActivity.class.getName(), exchangeIntent.getComponent().getClassName());

        PerkExchangeActivity exchange = Robolectric.buildActivity(PerkExchangeActivity.class, exchangeIntent).setup().get();
        // The field opens with the whole balance, 12000, so pressing exchange converts all of it.
        assertEquals("12000", Backend.text(exchange, R.id.activity_perk_exchange_et_viggle_points));
        // 12000 Viggle points at 20 per Perk point give 12000 / 20 = 600.
        assertEquals("600", Backend.text(exchange, R.id.activity_perk_exchange_tv_perk_earned));
        exchange.findViewById(R.id.activity_perk_exchange_b_exchange).performClick();
        Backend.await(() -> shadowOf(exchange).peekNextStartedActivity() != null);

        Intent successIntent = shadowOf(exchange).getNextStartedActivity();
        PerkExchangeSuccessActivity success = Robolectric.buildActivity(PerkExchangeSuccessActivity.class, successIntent).setup().get();
        // The 250 Perk points held plus the 600 earned give 850, and the Viggle balance checked
        // next drops from 12000 to 0.
        assertEquals("850", Backend.text(success, R.id.perk_points_value_text));
        assertEquals(0, PerkUserController.INSTANCE.getAvailableVigglePoints(success));
    }

    @Test
    public void moreThanThisMonthsAllowanceIsRefusedWithItsMessage() {
        Backend.signIn();
        PerkExchangeActivity exchange = Robolectric.buildActivity(PerkExchangeActivity.class).setup().get();
        TextView vigglePoints = exchange.findViewById(R.id.activity_perk_exchange_et_viggle_points);
        // The lambda both checks for the message and retries: each pass without it closes any
        // action modal, enters 12001 and taps exchange again, so a refusal that a modal held back
        // is asked for anew.
        Backend.await(() -> {
            if (Backend.popupView(R.id.notification_description) != null) {
                return true;
            }
            // An action modal closes timed messages and holds new ones back: the consent to the
            // terms the demo user still owes, or one that an earlier test's home screen opens
            // late. Close it and ask again.
            if (ActionModalPopup.INSTANCE.isActionModalShown()) {
                ActionModalPopup.INSTANCE.dismiss(false);
            }
            // 12001 is one point more than the 12000 still allowed this month.
            vigglePoints.setText("12001");
            exchange.findViewById(R.id.activity_perk_exchange_b_exchange).performClick();
            return false;
        });

        assertEquals("You can exchange at most 12000 more Viggle points this month.",
                ((TextView) Backend.popupView(R.id.notification_description)).getText().toString());
        // After the refusal the field reads 0, the screen is not finishing, and the stored balance
        // is still the full 12000.
        assertEquals("0", vigglePoints.getText().toString());
        assertFalse(exchange.isFinishing());
        assertEquals(12000, PerkUserController.INSTANCE.getAvailableVigglePoints(exchange));
    }
}
