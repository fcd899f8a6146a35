package com.cydalor.viggle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Calendar;
import java.util.Locale;

/**
 * Step of the Perk Plastik card order that collects the card holder's account details: name,
 * birth date, SSN (the last four digits, or the full number when "full_ssn" is set), address,
 * phone and email. Once they are valid it opens PerkPlastikCardAccountReviewsActivity with them
 * and with the "use_viggle_points" choice it was started with. This screen stays below the review
 * screen, whose Edit link comes back here with the entered values kept.
 */
public class PerkPlastikCardAccountActivity extends ViggleBaseActivity implements View.OnClickListener {

    private static final int SSN_LAST_DIGITS_LENGTH = 4;
    private static final int SSN_FULL_LENGTH = 9;
    private static final int PHONE_LENGTH = 10;
    private static final int MINIMUM_BIRTH_YEAR = 1900;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mBirthMonth;
    private EditText mBirthDay;
    private EditText mBirthYear;
    private EditText mSsn;
    private EditText mAddress1;
    private EditText mAddress2;
    private EditText mCity;
    private EditText mState;
    private EditText mZip;
    private EditText mPhone;
    private EditText mEmail;
    private ViggleButton mContinueButton;

    /** Whether the full SSN is asked for instead of its last four digits. */
    private boolean mFullSSNRequired = false;
    /** Whether the user pays for the card with Viggle points; passed on to the review screen. */
    private boolean mShouldUseVigglePoints = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perk_plastik_card_account);

        mFirstName = (EditText) findViewById(R.id.perk_plastik_account_first_name);
        mLastName = (EditText) findViewById(R.id.perk_plastik_account_last_name);
        mBirthMonth = (EditText) findViewById(R.id.perk_plastik_account_birth_month);
        mBirthDay = (EditText) findViewById(R.id.perk_plastik_account_birth_day);
        mBirthYear = (EditText) findViewById(R.id.perk_plastik_account_birth_year);
        mSsn = (EditText) findViewById(R.id.perk_plastik_account_ssn);
        mAddress1 = (EditText) findViewById(R.id.perk_plastik_account_address1);
        mAddress2 = (EditText) findViewById(R.id.perk_plastik_account_address2);
        mCity = (EditText) findViewById(R.id.perk_plastik_account_city);
        mState = (EditText) findViewById(R.id.perk_plastik_account_state);
        mZip = (EditText) findViewById(R.id.perk_plastik_account_zip);
        mPhone = (EditText) findViewById(R.id.perk_plastik_account_phone);
        mEmail = (EditText) findViewById(R.id.perk_plastik_account_email);
        mContinueButton = (ViggleButton) findViewById(R.id.perk_plastik_account_continue_button);

        final Intent launchIntent = getIntent();
        mFullSSNRequired = launchIntent.getBooleanExtra("full_ssn", false);
        mShouldUseVigglePoints = launchIntent.getBooleanExtra("use_viggle_points", false);

        // The SSN field takes as many digits as the order asks for.
        mSsn.setHint(mFullSSNRequired ? R.string.ssn_full : R.string.ssn_lastFour);
        mSsn.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getSsnLength())});

        mContinueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v == mContinueButton) {
            onContinueClicked();
        }
    }

    private int getSsnLength() {
        return mFullSSNRequired ? SSN_FULL_LENGTH : SSN_LAST_DIGITS_LENGTH;
    }

    /**
     * Validates the fields in screen order. The first invalid one shows its error and gets the
     * focus; when all are valid the review screen is opened.
     */
    private void onContinueClicked() {
        final String firstName = getText(mFirstName);
        final String lastName = getText(mLastName);
        final String month = getText(mBirthMonth);
        final String day = getText(mBirthDay);
        final String year = getText(mBirthYear);
        final String ssn = getText(mSsn);
        final String address1 = getText(mAddress1);
        final String address2 = getText(mAddress2);
        final String city = getText(mCity);
        final String state = getText(mState).toUpperCase(Locale.US);
        final String zip = getText(mZip);
        final String phone = getText(mPhone).replaceAll("[^0-9]", "");
        final String email = getText(mEmail);

        if (!isRequiredFilled(mFirstName, firstName) || !isRequiredFilled(mLastName, lastName)) {
            return;
        }

        final int[] birthDate = parseBirthDate(month, day, year);
        if (birthDate == null) {
            showError(mBirthMonth, getString(R.string.perk_plastik_account_error_birth_date));
            return;
        }

        if (ssn.length() != getSsnLength() || !TextUtils.isDigitsOnly(ssn)) {
            showError(mSsn, getString(R.string.perk_plastik_account_error_ssn, getSsnLength()));
            return;
        }

        if (!isRequiredFilled(mAddress1, address1) || !isRequiredFilled(mCity, city)) {
            return;
        }

        if (!state.matches("[A-Z]{2}")) {
            showError(mState, getString(R.string.perk_plastik_account_error_state));
            return;
        }

        if (!GeneralUtils.isZipCodeValid(zip)) {
            showError(mZip, getString(R.string.perk_plastik_account_error_zip));
            return;
        }

        if (phone.length() != PHONE_LENGTH) {
            showError(mPhone, getString(R.string.perk_plastik_account_error_phone));
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(mEmail, getString(R.string.perk_plastik_account_error_email));
            return;
        }

        final Intent intent = new Intent(this, PerkPlastikCardAccountReviewsActivity.class);
        intent.putExtra("cardFirstName", firstName);
        intent.putExtra("cardLastName", lastName);
        // The review screen shows the date as month/day/year, with the month counted from 1.
        intent.putExtra("month", String.valueOf(birthDate[0]));
        intent.putExtra("date", String.valueOf(birthDate[1]));
        intent.putExtra("year", String.valueOf(birthDate[2]));
        intent.putExtra("ssnDigits", ssn);
        intent.putExtra("address", address1);
        intent.putExtra("address2", address2);
        intent.putExtra("city", city);
        intent.putExtra("state", state);
        intent.putExtra("zip", zip);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        intent.putExtra("full_ssn", mFullSSNRequired);
        intent.putExtra("use_viggle_points", mShouldUseVigglePoints);
        startActivity(intent);
    }

    /**
     * Checks a birth date entered as month (1-12), day and four-digit year.
     *
     * @return {month, day, year} when the date exists and is not in the future, else null.
     */
    private static int[] parseBirthDate(String month, String day, String year) {
        if (TextUtils.isEmpty(month) || TextUtils.isEmpty(day) || year.length() != 4
                || !TextUtils.isDigitsOnly(month) || !TextUtils.isDigitsOnly(day) || !TextUtils.isDigitsOnly(year)) {
            return null;
        }

        final int monthValue = Integer.parseInt(month);
        final int dayValue = Integer.parseInt(day);
        final int yearValue = Integer.parseInt(year);
        if (monthValue < 1 || monthValue > 12 || dayValue < 1 || yearValue < MINIMUM_BIRTH_YEAR) {
            return null;
        }

        final Calendar birthDate = Calendar.getInstance(Locale.US);
        birthDate.clear();
        birthDate.set(yearValue, monthValue - 1, 1);
        if (dayValue > birthDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        birthDate.set(Calendar.DAY_OF_MONTH, dayValue);
        if (birthDate.after(Calendar.getInstance(Locale.US))) {
            return null;
        }

        return new int[] {monthValue, dayValue, yearValue};
    }

    private boolean isRequiredFilled(EditText field, String value) {
        if (TextUtils.isEmpty(value)) {
            showError(field, getString(R.string.perk_plastik_account_error_required));
            return false;
        }
        return true;
    }

    private static void showError(EditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }

    private static String getText(EditText field) {
        return field.getText().toString().trim();
    }
}
