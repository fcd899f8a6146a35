/*
 * Drives a new user through sign-up under Robolectric. The welcome screen's Sign up click starts
 * SignupActivity, whose form is filled and submitted. SelectTVProviderActivity is then built from
 * the intent that submission starts, a zip search lists providers, and picking one starts
 * HomeActivity. Each screen is built from the intent the previous one started, so the steps must
 * run in this order. The main looper is idled after dialog and popup clicks so their callbacks
 * land before the next step reads the views.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.cydalor.viggle.activity.SelectTVProviderActivity;
import com.cydalor.viggle.activity.SignupActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.view.CoachBubbleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-up job: from the start screen's Sign up to the home screen, through the TV provider
 * choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void newAccountChoosesProviderAndGoesHome() {
        // setup() runs create, start and resume, so the Sign up button is live when it is clicked.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.activity_welcome_b_sign_up).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((EditText) signup.findViewById(R.id.email)).setText("new.fan@example.com");
        ((EditText) signup.findViewById(R.id.password)).setText("new-password");
        ((EditText) signup.findViewById(R.id.confirm_password)).setText("new-password");
        ((EditText) signup.findViewById(R.id.username)).setText("newfan");
        signup.findViewById(R.id.dob_pick_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March and the chosen date is 7 March 1990.
        dob.updateDate(1990, 2, 7);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signup.findViewById(R.id.gender).performClick();
        ListView genders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks the entry at position 1, the second in the gender list.
        genders.performItemClick(null, 1, 1);
        signup.findViewById(R.id.next_button).performClick();
        // A collection may come while the requests are out, as on a device.
        Backend.await(() -> {
            System.gc();
            return shadowOf(signup).peekNextStartedActivity() != null;
        });

        // getNextStartedActivity takes off the queue the intent that peekNextStartedActivity only
        // looked at during the wait.
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(SelectTVProviderActivity.class.getName(), next.getComponent().getClassName());
        SelectTVProviderActivity select = Robolectric.buildActivity(SelectTVProviderActivity.class, next).setup().get();
        // Taking this intent off the queue is needed so the later getNextStartedActivity call on
        // this screen returns the home screen's intent instead.
        shadowOf(select).getNextStartedActivity(); // the location permission request, left unanswered
        shadowOf(Looper.getMainLooper()).idle();
        // The coach bubble over the zip search draws its body and pointer itself.
        assertFalse(((CoachBubbleView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).willNotDraw());
        Toolbar toolbar = select.findViewById(R.id.toolbar);
        SearchView zip = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which starts the provider lookup for zip 10001.
        zip.setQuery("10001", true);
        ListView providers = select.findViewById(R.id.tv_provider_listview);
        Backend.await(() -> providers.getVisibility() == View.VISIBLE);
        // Three providers are listed for that zip; position 2 is the third one, whose id the
        // stored TV provider is checked against below.
        assertEquals(3, providers.getAdapter().getCount());
        shadowOf(providers).performItemClick(2);
        Backend.await(select::isFinishing);

        Intent home = shadowOf(select).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("NY10001-CABLE", PerkUserController.INSTANCE.getTVProvider(select));

        // Signing up agreed to the current agreements: the home screen's first modal is the
        // promotion, not the agreement modal.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Waits for either the promotion's title or the agreement's button, so the wait ends
        // whichever modal comes first; the next assertion then tells which one it was.
        Backend.awaitTimed(() -> Backend.popupView(R.id.txt_title) != null || Backend.popupView(R.id.btn_agree) != null);
        assertNull(Backend.popupView(R.id.btn_agree));
    }
}
