/*
 * Covers the profile dialog that HomeActivity shows when the signed-in user lacks a birth date or
 * gender. registerWithoutProfile posts an account straight to the backend's /users endpoint,
 * adding a birth date only when one is given. signInAndOpenHome then signs that account in and
 * builds the home screen, keeping its controller so closeHome can close it after each test. Each
 * test waits for the fragment tagged UpdateUserInfoDialog to show, fills it in, saves, and waits
 * for the fragment to go before reading the stored user. The second test runs in a zone west of
 * GMT and restores the default zone afterwards.
 */
package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.Gender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The dialog of the startup chain that asks a user without a birth date or gender for them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    private static final String EMAIL = "no-profile@example.com";
    private static final String PASSWORD = "secret-password";

    /**
     * Base URL returned by Backend.start, used to register accounts directly.
     */
    private String url;
    /**
     * Set by signInAndOpenHome; closeHome passes it to Backend.close after each test.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        url = Backend.start();
    }

    @After
    public void closeHome() {
        Backend.close(home);
    }

    /**
     * An account made elsewhere (as by a Facebook sign-up) without gender, and without a birth
     * date unless one (yyyy-MM-dd) is given.
     */
    private void registerWithoutProfile(String dob) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url + "/users").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = post.getOutputStream()) {
            // With dob null the body ends at the password confirmation; with "1988-10-30" it gains
            // ,"dob":"1988-10-30" just before the closing brace.
            body.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                    + "\",\"password_confirmation\":\"" + PASSWORD + (dob != null ? "\",\"dob\":\"" + dob : "")
                    + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 answer fails the test here, before any sign-in is tried.
        assertEquals(200, post.getResponseCode());
    }

    private HomeActivity signInAndOpenHome() {
        home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(Backend.signIn(EMAIL, PASSWORD)).getNextStartedActivity()).setup();
        return home.get();
    }

    @Test
    public void birthDateAndGenderAreSavedToTheUser() throws Exception {
        registerWithoutProfile(null);
        HomeActivity activity = signInAndOpenHome();

        // A one-slot array lets the lambda store the fragment it finds, since a captured local
        // must be effectively final.
        DialogFragment[] dialog = new DialogFragment[1];
        Backend.awaitTimed(() -> {
            dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog");
            // The fragment can exist before its dialog is created and shown, so all three
            // conditions are checked.
            return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
        });
        View view = dialog[0].getView();

        view.findViewById(R.id.etDateOfBirth).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.JULY is 6, as DatePicker months count from zero.
        picker.updateDate(1985, Calendar.JULY, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the chosen date as MM/dd/yyyy.
        assertEquals("07/14/1985", ((android.widget.TextView) view.findViewById(R.id.etDateOfBirth)).getText().toString());

        view.findViewById(R.id.spinnerGender).performClick();
        PopupWindow genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The gender popup's content holds a ListView; position 1 is the entry saved as FEMALE
        // below.
        Backend.find(genders.getContentView(), ListView.class).performItemClick(null, 1, 1);

        view.findViewById(R.id.btnSaveChanges).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog") == null);

        assertEquals(Gender.FEMALE, PerkUserController.INSTANCE.getGender(activity));
        // The saved birth date is stored as yyyy-MM-dd.
        assertEquals("1985-07-14", PerkUserController.INSTANCE.getViggleUser(activity).getDateOfBirth());

        // The startup chain goes on: the promotion modal is next.
        Backend.awaitTimed(() -> Backend.popupView(R.id.txt_title) != null);
    }

    @Test
    public void storedBirthDateIsShownAndSavedAsTheSameDayWestOfGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // America/Chicago is behind GMT, so a date read as GMT midnight would show as the evening
        // of the day before; the finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            registerWithoutProfile("1988-10-30");
            HomeActivity activity = signInAndOpenHome();
            DialogFragment[] dialog = new DialogFragment[1];
            Backend.awaitTimed(() -> {
                dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog");
                return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
            });
            View view = dialog[0].getView();
            // The stored 1988-10-30 must show as 10/30/1988, not 10/29/1988.
            assertEquals("10/30/1988", ((android.widget.TextView) view.findViewById(R.id.etDateOfBirth)).getText().toString());

            view.findViewById(R.id.spinnerGender).performClick();
            Backend.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)
                    .performItemClick(null, 1, 1);
            view.findViewById(R.id.btnSaveChanges).performClick();
            Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog") == null);
            // Saving without touching the date keeps the same day.
            assertEquals("1988-10-30", PerkUserController.INSTANCE.getViggleUser(activity).getDateOfBirth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
