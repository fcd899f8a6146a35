/*
 * Collects registration details (display name, email, password, gender and date of birth) and
 * passes them in an intent to SignupTVProviderActivity, started for result with request code 12.
 * When launched with FB_IS_FB_REGISTRATION set to true, it hides the email-confirm and password
 * fields, locks the email field and fills what it can from the Facebook profile fetched by
 * FacebookUtility. Pressing Next runs invalidFormFields, which shows the first failing rule in
 * errorMsgTv; only a clean pass reaches initializeIntent and the launch. The result handler
 * finishes on RESULT_OK, or shows an error and keeps the returned intent so the next attempt
 * reuses it.
 */
package com.cydalor.viggle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.controller.PreferencesController;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Typeface;

public class SignupActivity extends ViggleBaseActivity implements
		OnClickListener {
	public static String TAG = "SignupActivity";

	/**
	 * Intent extra key read in onCreate, and passed on to the next screen when true.
	 */
	public static String FB_IS_FB_REGISTRATION = "FB_IS_FB_REGISTRATION";
	public static String FB_USERNAME = "FB_USERNAME";
	public static String FB_EMAIL = "FB_EMAIL";
	public static String FB_GENDER = "FB_GENDER";

	/**
	 * Date shown when the picker first opens, seeded with today in onCreate; dobMonth is 1-based
	 * here and converted back in onCreateDialog.
	 */
	private Integer dobYear;
	private Integer dobMonth;
	private Integer dobDay;
	/**
	 * Chosen birth date, null until onDateSet runs; invalidFormFields compares it against today.
	 */
	Calendar dobcal;
	/**
	 * Birth date as year-month-day with two-digit month and day, sent as the dob extra.
	 */
	private String dobRequestParam;

	/**
	 * 1 for male, 2 for female, and -1 until a radio button is clicked or Facebook supplies a
	 * gender; any other value fails validation.
	 */
	private Integer genderCode = -1;
	private EditText emailAddr;
	private EditText emailAddr2;
	private EditText displayName;
	private EditText pwd;
	private EditText pwd2;
	private Button dob;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;

	private CheckBox theCheckbox;
	private TextView titleTv;
	private TextView errorMsgTv;
	private TextView termsConditions;
	private Button nextButton;
	/**
	 * Built on first use in initializeIntent, and replaced by the intent returned in
	 * onActivityResult so a retry carries that intent's extras.
	 */
	private Intent intent = null;
	/**
	 * Set from the launch extra; when true, the email-confirm and password checks are skipped.
	 */
	private boolean isFbRegistration = false;

	/**
	 * Stores the picked date three ways: request string, button label and Calendar. If the picker
	 * gives monthOfYear 2 and dayOfMonth 7, the request string ends in -03-07 and the label starts
	 * with 03/07/.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// month from DatePicker is 0-indexed
			Integer adjustedMonth = monthOfYear + 1;

			dobRequestParam = String.format("%s-%s-%s", year,
					prependZeroes(adjustedMonth), prependZeroes(dayOfMonth));

			String dateStr = String.format("%s/%s/%s",
					prependZeroes(adjustedMonth), prependZeroes(dayOfMonth),
					year);
			dob.setText(dateStr);

			// also store the date in a calendar for later use
			dobcal = Calendar.getInstance();
			// Calendar.set takes the 0-based month, so the unadjusted picker value is used; the
			// time fields keep the current time until setTimePartToZero clears them.
			dobcal.set(year, monthOfYear, dayOfMonth);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_screen);

		// initial date for the picker is today
		Calendar cal = Calendar.getInstance();

		dobYear = cal.get(Calendar.YEAR);

		// January is month 0
		dobMonth = cal.get(Calendar.MONTH) + 1;
		dobDay = cal.get(Calendar.DAY_OF_MONTH);

		// listener for when a radio button is clicked
		OnClickListener radio_listener = new OnClickListener() {
			public void onClick(View v) {

				// Perform action on clicks, depending upon which was clicked
				RadioButton rb = (RadioButton) v;
				// Compares by reference against the view found by each id, so only these two
				// buttons change genderCode.
				if (rb == (RadioButton) findViewById(R.id.radiomale)) {
					genderCode = 1;
				} else if (rb == (RadioButton) findViewById(R.id.radiofemale)) {
					genderCode = 2;
				}
			}
		};

		// add listener to each radio button
		findViewById(R.id.radiomale).setOnClickListener(radio_listener);
		findViewById(R.id.radiofemale).setOnClickListener(radio_listener);

		titleTv = (TextView) findViewById(R.id.title_tv);
		errorMsgTv = (TextView) findViewById(R.id.error_msg_tv);
		// Lets links inside error text be tapped.
		errorMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
		displayName = (EditText) findViewById(R.id.display_name);
		emailAddr = (EditText) findViewById(R.id.email_addr);
		emailAddr2 = (EditText) findViewById(R.id.email_addr2);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		dob = (Button) findViewById(R.id.dob);
		dob.setOnClickListener(this);
		maleRadioButton = (RadioButton) findViewById(R.id.radiomale);
		maleRadioButton.setTypeface(Typeface.DEFAULT);
		femaleRadioButton = (RadioButton) findViewById(R.id.radiofemale);
		femaleRadioButton.setTypeface(Typeface.DEFAULT);

		theCheckbox = (CheckBox) findViewById(R.id.the_checkbox);
		termsConditions = (TextView) findViewById(R.id.terms_conditions);
		termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		nextButton.setTypeface(Typeface.DEFAULT_BOLD);

		getGoogleAnalytics().logEvent("Sign in-Registration", "RegMain.Page", "ScreenView", null);

		// check if it's a facebook registration
		Intent intent = getIntent();
		isFbRegistration = intent.getBooleanExtra(FB_IS_FB_REGISTRATION, false);
		ViggleLog.d(TAG, "isFbRegistration = " + isFbRegistration);

		// Only Facebook registrations are prefilled; the plain flow leaves every field editable.
		if (isFbRegistration) {
			// prefill the forms with data from facebook user object
			setupFacebookData();
		}
	}

	/**
	 * Accepts m or male in any letter case; null or any other value counts as not male.
	 */
	private boolean isMale(String gender) {
		return StringUtils.equalsIgnoreCase(gender, "m")
				|| StringUtils.equalsIgnoreCase(gender, "male");
	}

	private void setupFacebookData() {
		// disable email edittext so people can still see what email is being
		// linked to their facebook account
		emailAddr.setEnabled(false);

		// also, hide the email confirm and password fields since users should
		// not be filling these out for facebook signups
		emailAddr2.setVisibility(View.GONE);
		pwd.setVisibility(View.GONE);
		pwd2.setVisibility(View.GONE);

		FacebookUtility fb = new FacebookUtility(ViggleApp.getAppContext());
		fb.getBasicInfo(new FacebookUtility.FacebookDataListener() {

			@Override
			public void onSuccess(JSONObject user) {

				// attempt to prefill the form with data from facebook
				String fbEmail = "";
				String fbUsername = "";
				String fbGender = "";
				String fbFirstName = "";
				String fbLastName = "";

				try {
					fbEmail = user.getString("email");
				} catch (JSONException e) {
					e.printStackTrace();
					ViggleLog.e(TAG,
							"could not get facebook info: 'email'");
				}

				try {
					fbUsername = user.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
					ViggleLog.e(TAG,
							"could not get facebook info: 'username'");
				}

				try {
					fbGender = user.getString("gender");
				} catch (JSONException e) {
					e.printStackTrace();
					ViggleLog.e(TAG,
							"could not get facebook info: 'gender'");
				}

				try {
					fbFirstName = user.getString("first_name");
				} catch (JSONException e) {
					e.printStackTrace();
					ViggleLog.e(TAG,
							"could not get facebook info: 'first_name'");
				}

				try {
					fbLastName = user.getString("last_name");
				} catch (JSONException e) {
					e.printStackTrace();
					ViggleLog.e(TAG,
							"could not get facebook info: 'lastName'");
				}

				// With no username, first and last name are joined with no space, so Ann and Lee
				// give AnnLee.
				if (StringUtils.isBlank(fbUsername)) {
					// append first/last together
					fbUsername = fbFirstName + fbLastName;
				}

				// fill in data
				emailAddr.setText(fbEmail);
				displayName.setText(fbUsername);
				// A non-blank gender locks both radio buttons; any value isMale rejects, including
				// unknown strings, selects female with code 2.
				if (StringUtils.isNotBlank(fbGender)) {
					maleRadioButton.setEnabled(false);
					femaleRadioButton.setEnabled(false);

					if (isMale(fbGender)) {
						maleRadioButton.setChecked(true);
						genderCode = 1;
					} else {
						femaleRadioButton.setChecked(true);
						genderCode = 2;
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				showFacebookError(errorMessage);

				onSignUpFailed();
			}
		});
	}

	private void showFacebookError(String msg) {

		BasicDialogFragment d = BasicDialogFragment
				.newInstance(
						"Error",
						"An error occurred while trying to obtain Facebook data.  Please try again later");
		d.show(this.getSupportFragmentManager(), "yo-an-error-occurred");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 12 matches the startActivityForResult call in onClick. A RESULT_OK result
		// closes this screen.
		if (requestCode == 12) {
			// -23 shows an error, preferring the returned error extra, then a no-connection note,
			// then a generic retry message; -22 shows nothing. Both break out to keep the returned
			// intent, while other codes return without keeping it.
			switch (resultCode) {
			case -23:
				String message = data.getStringExtra("error");
				if (StringUtils.isNotBlank(message)) {
					errorMsgTv.setText(message);
				} else if (!NetworkStateReceiver.isConnectedToInternet(this)) {
					errorMsgTv.setText("No internet connection!");
				} else {
					errorMsgTv
							.setText("Was unable to sign up. Please try again.");
				}
				errorMsgTv.setVisibility(View.VISIBLE);
				onSignUpFailed();
				break;
			case -22:
				break;
			case RESULT_OK:
				// success!
				finish();
				return;
			default:
				return;
			}
			// keep the returned intent for the next attempt
			intent = data;
		}
	}

	@Override
	public void onClick(View v) {
		// handle button clicks here
		switch (v.getId()) {
		// showDialog calls onCreateDialog with this id the first time and reuses that dialog
		// afterwards.
		case R.id.dob:
			showDialog(R.id.dob);
			break;
		case R.id.next_button:
			// invalidFormFields returns true when any rule fails and has already shown its
			// message.
			if (!invalidFormFields()) {
				initializeIntent();
				// looks like everything went well. send user on to complete
				// signup
				startActivityForResult(intent, 12);
			}
			break;
		}

	}

	/**
	 * Prep the intent with the form values, as well as the c2dm id
	 */
	private void initializeIntent() {
		// Reuses any intent returned from a failed attempt; the form extras below overwrite its
		// earlier values.
		if (intent == null) {
			intent = new Intent(getApplicationContext(),
					SignupTVProviderActivity.class);
		}
		// Clears any activities above an existing instance of the target from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Reads the fields again by id; each null check leaves that value as empty text.
		EditText displayNameTv = (EditText) findViewById(R.id.display_name);
		EditText emailAddrTv = (EditText) findViewById(R.id.email_addr);
		EditText pwdTv = (EditText) findViewById(R.id.pwd);

		String displayName = "";
		String emailAddr = "";
		String pwd = "";
		if (displayNameTv != null) {
			displayName = displayNameTv.getText().toString();
		}
		if (emailAddrTv != null) {
			emailAddr = emailAddrTv.getText().toString();
		}
		if (pwdTv != null) {
			pwd = pwdTv.getText().toString();
		}

		// Push registration id; it is sent only when non-blank.
		String c2dmToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(ViggleApp.getAppContext());

		intent.putExtra("display_name", displayName);
		intent.putExtra("email_address", emailAddr);
		intent.putExtra("password", pwd);
		intent.putExtra("gender", genderCode.toString()); // use the code (1 or
															// 2) rather than
															// full M or F
		intent.putExtra("dob", dobRequestParam);// use the url param string
												// format
		if (StringUtils.isNotBlank(c2dmToken)) {
			intent.putExtra("device_token", c2dmToken);
		}
		// Only a true flag is added, and a reused intent keeps any extras it already carried.
		if (isFbRegistration) {
			intent.putExtra(FB_IS_FB_REGISTRATION, isFbRegistration);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than the date button.
		Dialog d = null;
		switch (id) {
		case R.id.dob:
			// dobMonth is 1-based, so 1 is subtracted for the picker's 0-based month.
			d = new DatePickerDialog(this, mDateSetListener, dobYear,
					dobMonth - 1, dobDay);
			// it's the button that will proclaim the text
			d.setTitle(null);
			break;
		default:
			break;
		}
		return d;
	}

	/**
	 * Pads to two digits, so 7 gives 07 and 12 stays 12.
	 */
	private String prependZeroes(Integer num) {
		return num >= 10 ? "" + num : "0" + num;
	}

	/*
	 * returns true if any errors
	 */
	private boolean invalidFormFields() {
		// Each field falls back to empty text when its Editable is null.
		String displayName = (this.displayName.getText() != null && this.displayName
				.getText().toString() != null) ? this.displayName.getText()
				.toString() : "";
		String emailAddr = (this.emailAddr.getText() != null && this.emailAddr
				.getText().toString() != null) ? this.emailAddr.getText()
				.toString() : "";
		String emailAddr2 = (this.emailAddr2.getText() != null && this.emailAddr2
				.getText().toString() != null) ? this.emailAddr2.getText()
				.toString() : "";
		String pwd = (this.pwd.getText() != null && this.pwd.getText()
				.toString() != null) ? this.pwd.getText().toString() : "";
		String pwd2 = (this.pwd2.getText() != null && this.pwd2.getText()
				.toString() != null) ? this.pwd2.getText().toString() : "";
		String dob = (this.dob.getText() != null && this.dob.getText()
				.toString() != null) ? this.dob.getText().toString() : "";
		// Checks run in a fixed order and stop at the first failure, whose message replaces any
		// earlier one in errorMsgTv.
		boolean ret = false;

		// Display name must be 2 to 24 characters inclusive.
		if (displayName.length() < 2 || displayName.length() > 24) {
			errorMsgTv.setText(R.string.signup_screen_form_validation_displayname);
			errorMsgTv.setVisibility(View.VISIBLE);
			ret = true;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddr)
				.matches()) {
			errorMsgTv.setText(R.string.signup_screen_form_validation_email);
			errorMsgTv.setVisibility(View.VISIBLE);
			ret = true;
		} else {
			ViggleLog.d(TAG, "invalidFormFields ---- isFbRegistration = " + isFbRegistration);
			// only validate password this stuff if this is not a facebook
			// registration!
			if (!isFbRegistration) {
				// Exact comparison, so a difference in letter case counts as a mismatch.
				if (!emailAddr.equals(emailAddr2)) {
					errorMsgTv
							.setText(R.string.signup_screen_form_validation_email_mismatch);
					errorMsgTv.setVisibility(View.VISIBLE);
					ret = true;
				} else if (!pwd.equals(pwd2)) {
					errorMsgTv
							.setText(R.string.signup_screen_form_validation_pwd_mismatch);
					errorMsgTv.setVisibility(View.VISIBLE);
					ret = true;
				} else if (pwd.length() < 6 || pwd.length() > 200) {
					errorMsgTv
							.setText(R.string.signup_screen_form_validation_pwd_badlength);
					errorMsgTv.setVisibility(View.VISIBLE);
					ret = true;
				}
			}

			// Any field error is returned before the terms, birth date and gender checks run.
			if (ret) {
				return ret;
			}

			if (!this.theCheckbox.isChecked()) {
				errorMsgTv
						.setText(R.string.signup_screen_form_validation_termsconditions);
				errorMsgTv.setVisibility(View.VISIBLE);
				ret = true;
			} else if (StringUtils.isBlank(dob)) {
				errorMsgTv.setText("You must enter a date of birth");
				errorMsgTv.setVisibility(View.VISIBLE);
				ret = true;
			} else {

				// truncate hours/seconds/ms from the dates
				Calendar nowcal = Calendar.getInstance();

				// Clearing the time lets whole days be compared; it changes dobcal in place.
				setTimePartToZero(nowcal);
				setTimePartToZero(dobcal);

				// The limit is the span from the same date 13 years ago up to today, so leap days
				// are counted.
				Calendar cal13 = (Calendar) nowcal.clone();
				// For a birth date exactly 13 years before today, timeDiff equals MS_13_YEARS and
				// the check passes; a date one day later is one day short and fails.
				cal13.add(Calendar.YEAR, -13);
				long MS_13_YEARS = nowcal.getTimeInMillis() - cal13.getTimeInMillis();
				long timeDiff = nowcal.getTimeInMillis()
						- dobcal.getTimeInMillis(); // will be negative if
													// future, positive if past
													// :)

				if (!PreferencesController.BooleanPreferences.DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS.getValue(this)
						&& (timeDiff <= 0 || timeDiff >= MS_13_YEARS)) {
					// Today and future dates pass the age test above, so they are rejected here
					// with their own messages before gender is checked.
					if (dobcal.get(Calendar.YEAR) == nowcal
							.get(Calendar.YEAR)
							&& dobcal.get(Calendar.MONTH) == nowcal
									.get(Calendar.MONTH)
							&& dobcal.get(Calendar.DAY_OF_MONTH) == nowcal
									.get(Calendar.DAY_OF_MONTH)) {
						errorMsgTv
								.setText(getString(R.string.signup_screen_form_validation_born_today));

						errorMsgTv.setText(BootstrapUtil
								.getRegistrationErrorBornTodayMsg());
						errorMsgTv.setVisibility(View.VISIBLE);
						ret = true;
					} else if (dobcal.after(nowcal)) {
						errorMsgTv
								.setText(BootstrapUtil
										.getRegistrationErrorBornInFutureMsg());
						errorMsgTv.setVisibility(View.VISIBLE);
						ret = true;
					} else if (genderCode != 1 && genderCode != 2) {
						// gender error
						errorMsgTv.setText("You must pick a gender");
						errorMsgTv.setVisibility(View.VISIBLE);
						ret = true;
					} else {
						// All checks passed, so the error line is cleared and hidden.
						errorMsgTv.setText("");
						errorMsgTv.setVisibility(View.GONE);
						ret = false;
					}
				} else {
					// user needs to be at least 13 years old
					errorMsgTv
							.setText(String
									.format(getString(R.string.signup_screen_form_validation_under_13_years_old),
											this.getString(R.string.cust_service_email)));
					errorMsgTv.setVisibility(View.VISIBLE);
					// Stores the flag in preferences, so later attempts go straight to this branch
					// whatever date is picked.
					PreferencesController.BooleanPreferences.DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS.setValue(this, true);
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Changes the calendar in place; the date fields are left unchanged.
	 */
	private void setTimePartToZero(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private void onSignUpFailed() {
		// Logs the registration error screen event.
		getGoogleAnalytics().logEvent("Sign in-Registration", "RegMainError.Page", "ScreenView",
				null);
	}
}
