package com.cydalor.viggle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalor.viggle.activity.LoginActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.modals.ActionModalPopup;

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
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The dialog of the startup chain that asks a user without a birth date or gender for them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    private static final String EMAIL = "no-profile@example.com";
    private static final String PASSWORD = "secret-password";

    private String url;
    private ActivityController<HomeActivity> home;

    @Before
    public void startBackend() {
        url = Backend.start();
    }

    @After
    public void closeHome() {
        ActionModalPopup.INSTANCE.dismiss(false);
        if (home != null) {
            home.pause().stop().destroy();
        }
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
            body.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD
                    + "\",\"password_confirmation\":\"" + PASSWORD + (dob != null ? "\",\"dob\":\"" + dob : "")
                    + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    private HomeActivity signInAndOpenHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.activity_login_et_password)).setText(PASSWORD);
        login.findViewById(R.id.activity_login_button).performClick();
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return home.get();
    }

    @Test
    public void birthDateAndGenderAreSavedToTheUser() throws Exception {
        registerWithoutProfile(null);
        HomeActivity activity = signInAndOpenHome();

        DialogFragment[] dialog = new DialogFragment[1];
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog");
            return dialog[0] != null && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing();
        });
        View view = dialog[0].getView();

        view.findViewById(R.id.etDateOfBirth).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, Calendar.JULY, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/14/1985", ((android.widget.TextView) view.findViewById(R.id.etDateOfBirth)).getText().toString());

        view.findViewById(R.id.spinnerGender).performClick();
        PopupWindow genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) genders.getContentView().findViewById(android.R.id.list);
        if (list == null) {
            list = findList(genders.getContentView());
        }
        list.performItemClick(null, 1, 1);

        view.findViewById(R.id.btnSaveChanges).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog") == null);

        assertEquals(Gender.FEMALE, PerkUserController.INSTANCE.getGender(activity));
        assertEquals("1985-07-14", PerkUserController.INSTANCE.getViggleUser(activity).getDateOfBirth());

        // The startup chain goes on: the promotion modal is next.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.txt_title) != null;
        });
    }

    @Test
    public void storedBirthDateIsShownAndSavedAsTheSameDayWestOfGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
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
            assertEquals("10/30/1988", ((android.widget.TextView) view.findViewById(R.id.etDateOfBirth)).getText().toString());

            view.findViewById(R.id.spinnerGender).performClick();
            findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                    .performItemClick(null, 1, 1);
            view.findViewById(R.id.btnSaveChanges).performClick();
            Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("UpdateUserInfoDialog") == null);
            assertEquals("1988-10-30", PerkUserController.INSTANCE.getViggleUser(activity).getDateOfBirth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
