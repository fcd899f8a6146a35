/*
 * Walks the card order through five screens, each built by next from the intent the previous
 * screen started, so the flow stops at the first screen that starts a different activity. The card
 * user fills the account form, checks the terms on the review screen and submits; the approved
 * screen must show its success text, the review screen must be finishing, and a fresh user fetch
 * must show the points taken. A second test opens the order screen directly for the default
 * signed-in user and checks the shortfall dialog of the Perk points route.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.PerkPlastikCardAccountActivity;
import com.cydalor.viggle.activity.PerkPlastikCardAccountReviewsActivity;
import com.cydalor.viggle.activity.PerkPlastikCardApprovedActivity;
import com.cydalor.viggle.activity.PerkPlastikOrderActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Perk Plastik card order job: from the home screen's card modal through the order, account
 * and review screens to the create-card request and the approved screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlastikCardTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    /** Starts the activity that the given one started last and returns it, created and resumed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line still takes
        // it.
        Backend.awaitTimed(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen that starts the wrong activity fails here, before anything is built from its
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills a form field by id; the view must be an EditText or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void cardOrderedFromHomeModalThroughAccountAndReviewIsApproved() {
        // card@example.com holds 60000 Viggle points and no card: enough for the card modal.
        LoginActivity login = Backend.signIn("card@example.com", "card-password");
        // signIn returns the login screen, and home is built from the intent that screen started.
        HomeActivity home = next(login, HomeActivity.class);

        Backend.awaitTimed(() -> Backend.popupView(R.id.plastik_card_fragment_order_button) != null);
        Backend.popupView(R.id.plastik_card_fragment_order_button).performClick();
        PerkPlastikOrderActivity order = next(home, PerkPlastikOrderActivity.class);
        assertEquals("50000", ((TextView) order.findViewById(R.id.perk_plastik_viggle_points_need)).getText().toString());

        order.findViewById(R.id.viggle_points_button).performClick();
        PerkPlastikCardAccountActivity account = next(order, PerkPlastikCardAccountActivity.class);
        type(account, R.id.perk_plastik_account_first_name, "Casey");
        type(account, R.id.perk_plastik_account_last_name, "Card");
        type(account, R.id.perk_plastik_account_birth_month, "7");
        type(account, R.id.perk_plastik_account_birth_day, "14");
        type(account, R.id.perk_plastik_account_birth_year, "1985");
        type(account, R.id.perk_plastik_account_ssn, "1234");
        type(account, R.id.perk_plastik_account_address1, "1 Main St");
        type(account, R.id.perk_plastik_account_city, "New York");
        type(account, R.id.perk_plastik_account_state, "ny");
        type(account, R.id.perk_plastik_account_zip, "10001");
        type(account, R.id.perk_plastik_account_phone, "(212) 555-0100");
        type(account, R.id.perk_plastik_account_email, "card@example.com");
        account.findViewById(R.id.perk_plastik_account_continue_button).performClick();

        PerkPlastikCardAccountReviewsActivity review = next(account, PerkPlastikCardAccountReviewsActivity.class);
        // The review screen joins the three birth fields as month/day/year: 7, 14 and 1985 give
        // 7/14/1985.
        assertEquals("7/14/1985", ((TextView) review.findViewById(R.id.tv_dateOfBirth)).getText().toString());
        ((CheckBox) review.findViewById(R.id.checkbox_perk_terms)).setChecked(true);
        review.findViewById(R.id.submit_button).performClick();

        PerkPlastikCardApprovedActivity approved = next(review, PerkPlastikCardApprovedActivity.class);
        assertEquals(approved.getString(R.string.card_order_success),
                ((TextView) approved.findViewById(R.id.cardtext1)).getText().toString());
        // Reaching the approved screen must have finished the review screen.
        assertTrue(review.isFinishing());

        // The card's price, 50000 of the user's 60000 Viggle points, is taken.
        ViggleAPIRequestController.INSTANCE.getUser(approved, null);
        // getUser refreshes the stored user; the wait ends when its Viggle points read 60000 -
        // 50000 = 10000.
        Backend.await(() -> PerkUserController.INSTANCE.getAvailableVigglePoints(approved) == 10000);
        // The Perk point balance is checked after the same refresh, as only Viggle points paid for
        // the card.
        assertEquals(3000, PerkUserController.INSTANCE.getPerkUser(approved).getAvailablePerkPoints());
    }

    @Test
    public void tooFewPerkPointsTellsHowManyMoreTheCardNeeds() {
        Backend.signIn();
        // Built with no intent, the order screen works only from the signed-in user's data.
        PerkPlastikOrderActivity order = Robolectric.buildActivity(PerkPlastikOrderActivity.class).setup().get();
        order.findViewById(R.id.perk_points_button).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text ends with a space that must match exactly; 2750 is the number of Perk
        // points still missing for the card.
        assertEquals("You need 2750 more perk points to order your Perk Plastik Card. ",
                shadowOf(dialog).getMessage().toString());
    }
}
