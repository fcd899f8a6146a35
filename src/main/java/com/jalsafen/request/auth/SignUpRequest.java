/*
 * Carries the sign-up fields for a PASSWORD grant. Gson writes each field under the name in its
 * annotation. Gender is reduced to its letter code and the birth date to a yyyy-MM-dd string.
 */
package com.jalsafen.request.auth;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Gender;
import com.jalsafen.util.PerkLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SignUpRequest extends AuthRequest {

    private static final String TAG = SignUpRequest.class.getSimpleName();
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("password_confirmation")
    private final String passwordConfirmation;
    @SerializedName("gender")
    private final String gender;
    @SerializedName("dob")
    private final String dob;

    SignUpRequest(final Context context, final String email, final String password, final String passwordConfirm, final Gender gender,
                  final Date date) {
        super(context, GrantType.PASSWORD);
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirm;
        // A null gender leaves the field null instead of failing; MALE becomes "m".
        this.gender = gender != null ? gender.genderType : null;
        if (date == null) {
            this.dob = null;
        } else {
            String dateOfBirth = null;
            try {
                // Locale.US keeps the digits ASCII whatever the device locale, and the default
                // time zone decides the day, so 5 March 1990 local time gives "1990-03-05".
                dateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            } catch (IllegalArgumentException | NullPointerException e) {
                PerkLogger.e(TAG, "Error while converting date in the format yyyy-MM-dd", e);
            }
            // On a caught failure the error is logged and dob is left null, so the constructor
            // does not throw.
            this.dob = dateOfBirth;
        }
    }
}
