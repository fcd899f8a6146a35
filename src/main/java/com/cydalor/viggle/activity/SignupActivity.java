/*
 * Runs the signup screen, which offers two ways to register: a Facebook button that hands off to
 * LoginController.registerWithFacebook, and an email form whose fields onNextButtonClicked checks
 * before it calls registerWithEmail. Both ways report back through onLoginSuccess or
 * onLoginFailure. These stop the loading indicator on the matching button and then either move on
 * to SelectTVProviderActivity or show the error under that form. The date of birth is kept in
 * mDateOfBirth, which only onDateSet fills, from a single reused DatePickerFragment. A terms
 * sentence with three clickable spans opens each agreement in ViggleWebViewActivity.
 */
package com.cydalor.viggle.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.login.LoginController;
import com.cydalor.viggle.controller.login.LoginType;
import com.cydalor.viggle.controller.login.OnLoginAvailableListener;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.dialogs.DatePickerFragment;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.view.GenderSpinner;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.R;

import java.util.Calendar;

public class SignupActivity extends ViggleBaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, OnLoginAvailableListener {
    private static String TAG = "SignupActivity";
    private ViggleButton mFacebookSignupButton = null;
    private EditText mEmail = null;
    private EditText mPassword = null;
    private EditText mConfirmPassword = null;
    private EditText mUsername = null;
    private Button mDob = null;
    private GenderSpinner mGender = null;
    private ViggleButton mNextButton = null;
    private TextView mFacebookSignupErrorText = null;
    private TextView mEmailSignupErrorText = null;
    /**
     * Created on the first date-of-birth click and reused after that, so its listener is attached
     * only once.
     */
    private DatePickerFragment mDobPickerFragment = null;
    /**
     * Stays null until the user picks a date; onNextButtonClicked treats null as a missing date of
     * birth, and the picker is seeded with this value each time it opens.
     */
    private Calendar mDateOfBirth;
    private Bitmap mProfilePhoto = null;
    private String mFacebookUserName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mFacebookSignupButton = (ViggleButton) findViewById(R.id.facebook_signup_btn);
        // The Facebook, date and next buttons share this activity as their click listener, and
        // onClick tells them apart by object identity.
        mFacebookSignupButton.setOnClickListener(this);
        mFacebookSignupErrorText = (TextView) findViewById(R.id.tv_facebook_signup_error);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_password);
        mUsername = (EditText) findViewById(R.id.username);
        mDob = (Button) findViewById(R.id.dob_pick_btn);
        mDob.setOnClickListener(this);
        mGender = (GenderSpinner) findViewById(R.id.gender);
        mEmailSignupErrorText = (TextView) findViewById(R.id.tv_email_signup_error);
        mNextButton = (ViggleButton) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

        // Set up terms and conditions link
        final TextView termsAndConditions = (TextView) findViewById(R.id.tv_terms_and_conditions);
        termsAndConditions.setText(getTermsConditionLinkText());
        // Without a LinkMovementMethod the TextView would not pass touches to the ClickableSpans
        // built in getTermsConditionLinkText.
        termsAndConditions.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an open date picker whenever the activity pauses; the field is kept, so a later
        // click reuses the same fragment.
        if (mDobPickerFragment != null) {
            mDobPickerFragment.dismiss();
        }
    }

    /**
     * The Facebook sign-in started by the Facebook button reports back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Facebook controller can handle what its sign-in screen
        // returned.
        FacebookController.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
        // The month arrives zero-based from the DatePicker, and Calendar.set uses the same
        // convention, so it is stored unchanged and only the shown text adds one. For example, 5
        // March 1990 arrives as month 2 and is shown as "03/05/1990". The time-of-day fields keep
        // the current time from getInstance.
        mDateOfBirth = Calendar.getInstance();
        mDateOfBirth.set(year, month, day);
        final String dob = String.format("%s/%s/%s", prependZeroes(month + 1), prependZeroes(day), year);
        mDob.setText(dob);
    }

    @Override
    public void onClick(final View v) {
        // Both error lines are hidden first, so a message from an earlier attempt never lingers
        // after another control is tapped.
        mEmailSignupErrorText.setVisibility(View.GONE);
        mFacebookSignupErrorText.setVisibility(View.GONE);
        if (v == mFacebookSignupButton) {
            onFacebookSignupButtonClicked();
        } else if (v == mDob) {
            onDateOfBirthClicked();
        } else if (v == mNextButton) {
            onNextButtonClicked();
        }
    }

    @Override
    public boolean onLoginSuccess(final LoginType loginType) {
        // Only the button for the route that reported is reset; the switch has no default branch,
        // so any other login type skips this step.
        switch (loginType) {
            case FACEBOOK:
                mFacebookSignupButton.setLoadingVisibility(false);
                break;
            case EMAIL:
                mNextButton.setLoadingVisibility(false);
                break;
        }
        // The stored TV-provider zip code is cleared before the provider screen starts with flags
        // to update the zip code and to open the main page when it finishes.
        PreferencesController.UserStringPreferences.TV_PROVIDER_ZIPCODE.setValue(this, null);
        final Intent intent = new Intent(this, SelectTVProviderActivity.class);
        intent.putExtra("should_open_main_page_on_finish", true);
        intent.putExtra("should_update_zip_code", true);
        startActivity(intent);
        // Finishing removes signup from the back stack, so Back from the provider screen does not
        // return here.
        finish();
        return true;
    }

    @Override
    public boolean onLoginFailure(final LoginType loginType, final String errorMessage) {
        // Each failure message is shown under the route that produced it, and that route's loading
        // indicator is stopped.
        switch (loginType) {
            case FACEBOOK:
                mFacebookSignupButton.setLoadingVisibility(false);
                showErrorMessage(mFacebookSignupErrorText, errorMessage);
                break;
            case EMAIL:
                mNextButton.setLoadingVisibility(false);
                showErrorMessage(mEmailSignupErrorText, errorMessage);
                break;
        }
        return true;
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return false;
    }

    private SpannableString getTermsConditionLinkText() {
        final String termsOfService = getString(R.string.terms_of_service);
        final String privacy = getString(R.string.privacy_policy);
        final String termsOfLoyalty = getString(R.string.terms_of_loyalty);
        // The three link texts are placed into the formatted sentence, and each span is then found
        // by searching the result for that text.
        final String termsAndCondition = getString(R.string.signup_terms_and_conditions, termsOfService, privacy, termsOfLoyalty);
        final SpannableString termsAndConditionSpannable = new SpannableString(termsAndCondition);

        {
            // Terms of Service clickable span
            final int tosStartIndex = termsAndCondition.indexOf(termsOfService);
            final int tosEndIndex = tosStartIndex + termsOfService.length();
            final ClickableSpan termsOfServiceClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    onTermsOfServiceClicked();
                }
            };
            termsAndConditionSpannable.setSpan(termsOfServiceClickableSpan, tosStartIndex, tosEndIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        {
            // Privacy policy clickable span
            final int ppStartIndex = termsAndCondition.indexOf(privacy);
            final int ppEndIndex = ppStartIndex + privacy.length();
            final ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    onPrivacyPolicyClicked();
                }
            };
            termsAndConditionSpannable.setSpan(privacyClickableSpan, ppStartIndex, ppEndIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        {

            // Terms of loyalty clickable span
            final int towStartIndex = termsAndCondition.indexOf(termsOfLoyalty);
            final int towEndIndex = towStartIndex + termsOfLoyalty.length();
            final ClickableSpan termsOfLoyaltyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View view) {
                    onTermsOfLoyaltyClicked();
                }
            };
            termsAndConditionSpannable.setSpan(termsOfLoyaltyClickableSpan, towStartIndex, towEndIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return termsAndConditionSpannable;
    }

    private void onDateOfBirthClicked() {
        if (mDobPickerFragment == null) {
            mDobPickerFragment = new DatePickerFragment();
            mDobPickerFragment.setOnDateSetListener(this);
        }
        mDobPickerFragment.setDate(mDateOfBirth);
        mDobPickerFragment.show(getSupportFragmentManager(), null);
    }

    private void onFacebookSignupButtonClicked() {
        // The indicator stays on until a FACEBOOK callback reaches onLoginSuccess or
        // onLoginFailure.
        mFacebookSignupButton.setLoadingVisibility(true);
        LoginController.INSTANCE.registerWithFacebook(this, this);
    }

    private void onNextButtonClicked() {
        final Editable emailAddress = mEmail.getText();
        final Editable password = mPassword.getText();
        final Editable confirmPassword = mConfirmPassword.getText();
        final Editable username = mUsername.getText();
        // Spinner positions start at zero and are shifted by one before mapping; a selection that
        // maps to Gender.NONE fails the gender check below.
        final Gender gender = Gender.fromIntValue(mGender.getSelectedPosition() + 1);

        // The checks run in order and stop at the first failure, so only one message ever shows.
        // Order: each field present, passwords match, username, date and gender present, then
        // email format, lengths and date rules. For example, an empty email together with a short
        // password reports only the empty email.
        if (TextUtils.isEmpty(emailAddress)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_empty_email);
        } else if (TextUtils.isEmpty(password)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_empty_password);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_empty_confirm_password);
        } else if (!TextUtils.equals(password, confirmPassword)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_mismatched_passwords);
        } else if (TextUtils.isEmpty(username)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_missing_username);
        } else if (mDateOfBirth == null) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_missing_dob);
        } else if (Gender.NONE == gender) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_error_missing_gender);
        } else if (!Constants.PATTERN_EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_validation_email_format);
        } else if (password.length() < 8 || password.length() > 200) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_validation_password_length);
        } else if (username.length() < 2 || username.length() > 24) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_validation_display_name_length);
        } else if (DateTimeUtil.isToday(mDateOfBirth)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_validation_birth_date_today);
        } else if (DateTimeUtil.isInFuture(mDateOfBirth)) {
            showErrorMessage(mEmailSignupErrorText, R.string.signup_validation_birth_date_future);
        } else if (!PreferencesController.BooleanPreferences.DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS.getValue(this) && DateTimeUtil.isOlderThan(13, mDateOfBirth)) {
            mEmailSignupErrorText.setVisibility(View.GONE);
            // The indicator stays on until an EMAIL callback resets it.
            mNextButton.setLoadingVisibility(true);
            LoginController.INSTANCE.registerWithEmail(this, emailAddress.toString(), password.toString(), confirmPassword.toString(), username.toString(), mDateOfBirth, gender, this);
        } else {
            // The under-age message is built from the coppa_age string, and the flag is then
            // stored so the next check above fails at once.
            final String ageString = getString(R.string.coppa_age);
            showErrorMessage(mEmailSignupErrorText, getString(R.string.signup_validation_under_age, ageString));
            PreferencesController.BooleanPreferences.DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS.setValue(this, true);
        }
    }

    private void onPrivacyPolicyClicked() {
        // Each agreement link takes its URL from the current settings and its title from local
        // resources, then opens through openAgreementPage.
        final String agreementUrl = SettingsController.INSTANCE.getViggleSettings().getPrivacyPolicyUrl();
        openAgreementPage(agreementUrl, getString(R.string.settings_title_privacy_policy));
    }

    private void onTermsOfLoyaltyClicked() {
        final String agreementUrl = SettingsController.INSTANCE.getViggleSettings().getLoyaltyTermsUrl();
        openAgreementPage(agreementUrl, getString(R.string.settings_title_loyalty_terms));
    }

    private void onTermsOfServiceClicked() {
        final String agreementUrl = SettingsController.INSTANCE.getViggleSettings().getTermsOfServiceUrl();
        openAgreementPage(agreementUrl, getString(R.string.settings_title_terms_of_service));
    }

    private void openAgreementPage(final String agreementUrl, final String agreementTitle) {
        final Intent intent = new Intent(this, ViggleWebViewActivity.class);
        // These extras are read by ViggleWebViewActivity to load the page, set its title and mark
        // it as an agreement page.
        intent.putExtra("page_url", agreementUrl);
        intent.putExtra("no_link_out", false);
        intent.putExtra("page_title", agreementTitle);
        intent.putExtra("is_agreement_page", true);
        intent.putExtra("no_viggle_action_items", true);
        startActivity(intent);
    }

    private String prependZeroes(final int value) {
        // Pads single digits for the date text: 7 gives "07" and 12 stays "12".
        return (value >= 10 ? "" : "0") + value;
    }

    /**
     * The resource-id version serves the local validation messages; the CharSequence version
     * serves login-controller errors and the formatted under-age text.
     */
    private void showErrorMessage(final TextView textView, final int stringResId) {
        textView.setText(stringResId);
        textView.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(final TextView textView, final CharSequence message) {
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }
}
