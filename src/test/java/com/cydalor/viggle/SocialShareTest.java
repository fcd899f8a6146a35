/*
 * Covers the share screen from two entry points. openInviteFriends signs in, picks the home
 * drawer's invite item and builds SocialShareActivity from the intent that click starts, stopping
 * the home screen first as a device would once it is covered. The email path hands off to
 * SelectEmailAddressActivity for a result and feeds that result back to the share screen, which
 * then starts an intent wrapping an ACTION_SEND email. The share-sheet path checks the intent sent
 * out and the result extra the screen reports when the sheet comes back. The check-in path starts
 * from a show page and confirms the share after agreement popups are dismissed.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.cydalor.viggle.activity.SelectEmailAddressActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The share screen: the drawer's "Invite friends" opens it to share the invite message through the
 * system's share sheet or by email to address-book contacts; a checked-in show page opens it to
 * share the check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    @Before
    public void startBackend() {
        Backend.start();
        // Called before every test so the popup checks below do not see popups left by an earlier
        // one.
        Backend.closePopups();
    }

    /** Signs in and picks "Invite friends" in the home screen's drawer; a button title is passed on if given. */
    private static ActivityController<SocialShareActivity> openInviteFriends(String buttonTitle) {
        // Backend.signIn returns the login screen; the intent it started is the one for the home
        // screen.
        ActivityController<HomeActivity> home =
                Robolectric.buildActivity(HomeActivity.class, shadowOf(Backend.signIn()).getNextStartedActivity()).setup();
        ((NavigationView) home.get().findViewById(R.id.navigation_drawer_view)).getMenu()
                .performIdentifierAction(R.id.menu_item_invite_friends, 0);
        Intent share = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is paused and stopped, as it would be once the share screen covers it.
        home.pause().stop();
        // The extra is set before setup, so the share screen can read it when it is created.
        share.putExtra(SocialShareActivity.EXTRA_SOCIAL_SHARE_BUTTON_TITLE, buttonTitle);
        return Robolectric.buildActivity(SocialShareActivity.class, share).setup();
    }

    @Test
    public void inviteByEmailEndsInAnEmailWithTheInviteText() {
        ActivityController<SocialShareActivity> share = openInviteFriends(null);
        assertEquals("Tell your friends", Backend.text(share.get(), R.id.share_title));
        assertTrue(share.get().findViewById(R.id.email_share_section).isShown());

        share.get().findViewById(R.id.email_share_button).performClick();
        // Started for a result, so the intent is kept to deliver the picker's answer back to the
        // share screen below.
        ShadowActivity.IntentForResult pick = shadowOf(share.get()).getNextStartedActivityForResult();
        share.pause().stop();
        SelectEmailAddressActivity contacts = Robolectric.buildActivity(SelectEmailAddressActivity.class, pick.intent).setup().get();

        // The contact picker asks to read the address book; the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // Granting in the shadow application as well as reporting PERMISSION_GRANTED keeps any
        // later permission check by the picker in line with the answer given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Backend.await(() -> contacts.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        // Robolectric's address book is empty.
        assertTrue(contacts.findViewById(R.id.error_loading_view).isShown());

        contacts.findViewById(R.id.done_button).performClick();
        // Passing pick.intent matches the result to the request the share screen made; the code
        // and data are whatever Done set on the picker.
        shadowOf(share.get()).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // The share screen was stopped while the picker ran, so it is restarted and resumed as on
        // return from the picker.
        share.restart().resume();

        // The started intent carries the email intent in its EXTRA_INTENT extra, as a chooser
        // does.
        Intent email = shadowOf(share.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Join me on Viggle", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("I earn rewards just for watching TV with Viggle. Join me:"));
        // No addresses, because the empty address book left none to pick.
        assertEquals(0, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void contactPickerWhoseAddressBookAccessIsDeniedStopsLoadingAndOffersRetry() {
        ActivityController<SocialShareActivity> share = openInviteFriends(null);
        share.get().findViewById(R.id.email_share_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share.get()).getNextStartedActivityForResult();
        share.pause().stop();
        SelectEmailAddressActivity contacts = Robolectric.buildActivity(SelectEmailAddressActivity.class, pick.intent).setup().get();

        // The user denies reading the address book.
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        // Unlike the test above, nothing is granted to the application; only PERMISSION_DENIED is
        // reported.
        contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Backend.await(() -> contacts.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        // The same error view as for an empty address book shows once loading stops.
        assertTrue(contacts.findViewById(R.id.error_loading_view).isShown());
    }

    @Test
    public void shareButtonShowsTheTitleItIsGiven() {
        // The title passed to openInviteFriends travels as an extra and becomes the share button's
        // text.
        assertEquals("Send the invite", Backend.text(openInviteFriends("Send the invite").get(), R.id.social_share_button));
    }

    @Test
    public void shareSheetGetsTheInviteMessageAndBackingOutReportsFacebookAndTwitterNotShared() {
        ActivityController<SocialShareActivity> share = openInviteFriends(null);

        share.get().findViewById(R.id.social_share_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(share.get()).getNextStartedActivityForResult();
        // The chooser intent carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I earn rewards for watching TV with Viggle! #viggle", send.getStringExtra(Intent.EXTRA_TEXT));

        // With no app to share to, the user backs out of the share sheet: the screen was only paused.
        share.pause();
        // RESULT_CANCELED with no data stands for backing out of the sheet.
        shadowOf(share.get()).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        share.resume();
        // The share result extra is turned into JSON with Gson so its entries can be matched as
        // text; the whole string serves as the assertion message when a match fails.
        String result = new Gson().toJson(shadowOf(share.get()).getResultIntent().getSerializableExtra(SocialShareActivity.RESULT_EXTRA_SHARE_RESULT));
        assertTrue(result, result.contains("{\"name\":\"FACEBOOK\",\"status\":\"FAILURE\",\"reason\":\"Your message could not be shared.\"}"));
        assertTrue(result, result.contains("{\"name\":\"TWITTER\",\"status\":\"FAILURE\",\"reason\":\"Your message could not be shared.\"}"));

        // An emptied message is not shared and the screen says why.
        ((TextView) share.get().findViewById(R.id.share_message)).setText("");
        share.get().findViewById(R.id.social_share_button).performClick();
        // With an empty message the click fills the error view with this text.
        assertEquals("Please enter a message to share.", Backend.text(share.get(), R.id.error_messages));
        assertTrue(share.get().findViewById(R.id.error_messages).isShown());
    }

    @Test
    public void checkedInShowPageSharesTheCheckInAndConfirmsTheShare() {
        Backend.signIn();
        ActivityController<ShowPageActivity> page = Backend.checkinPage("EP000000030010");
        // Each check clicks I Agree if an agreement popup is up and then returns false; otherwise
        // it returns true only once the popup's action button exists, is enabled and performClick
        // reports that a click listener ran.
        Backend.awaitTimed(() -> {
            View getPoints = Backend.popupView(R.id.btn_action);
            return !Backend.clickInPopup("I Agree") && getPoints != null && getPoints.isEnabled() && getPoints.performClick();
        });
        Backend.awaitTimed(() -> page.get().findViewById(R.id.show_checkedin_img).isShown());

        // Drops intents queued by earlier steps so the next getNextStartedActivity returns the
        // share screen's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Rebuilds the options menu now that the page shows as checked in, before its share item
        // is clicked.
        page.get().invalidateOptionsMenu();
        assertTrue(shadowOf(page.get()).clickMenuItem(R.id.menu_item_share));
        Intent shareIntent = shadowOf(page.get()).getNextStartedActivity();
        page.pause().stop();
        // Popups from the show page are closed before the share screen is built.
        Backend.closePopups();
        ActivityController<SocialShareActivity> share = Robolectric.buildActivity(SocialShareActivity.class, shareIntent).setup();
        assertEquals("I'm watching Sunday Football and earning rewards with Viggle! #viggle", Backend.text(share.get(), R.id.share_message));
        // The email section, shown on the invite path, is hidden for a check-in share.
        assertFalse(share.get().findViewById(R.id.email_share_section).isShown());

        // The user picks an app in the share sheet, which takes over the screen, and comes back.
        share.get().findViewById(R.id.social_share_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(share.get()).getNextStartedActivityForResult();
        share.pause().stop();
        // RESULT_OK stands for a share completed in the chosen app, unlike the cancel in the
        // share-sheet test.
        shadowOf(share.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        share.restart().resume();
        // Once the user has agreed to the updated terms the screen asks for, the share is confirmed.
        Backend.awaitTimed(() -> !Backend.clickInPopup("I Agree")
                && Backend.popupText().contains("You are checked in to Sunday Football."));
    }
}
