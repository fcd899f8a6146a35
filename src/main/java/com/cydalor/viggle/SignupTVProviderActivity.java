/*
 * Collects a five-character zip code and a TV provider during sign-up, then registers the account
 * and saves the provider with two chained API calls. Entering the zip or pressing select opens
 * SignupTVProviderListActivity, whose result fills either a headend id with display name or a
 * freeform provider name and reveals the HD toggle and done button. Pressing done sends the
 * registration request, to the regular or Facebook URL depending on an intent flag, and only its
 * success triggers the profile update carrying provider, HD flag and zip. A back press or a failed
 * first call hands the zip and a provider bundle back through the activity's intent, using the
 * same keys handleIntent reads on entry.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.dialogs.GenericProgressDialog;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.RequestFilterUtil;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.controller.PreferencesController;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignupTVProviderActivity extends GoogleAnalyticsFragmentActivity
		implements TextView.OnEditorActionListener {
	/**
	 * Request code for the provider list screen; onActivityResult matches on it to read the chosen
	 * provider.
	 */
	public static int REQ_CODE_PROVIDER_STUFF = 2;
	public static String TAG = "SignupTVProviderActivity";
	private static final String ZIP_CODE_KEY = "zipcode";
	
	/**
	 * Compared with the actionId in onEditorAction; 6 equals EditorInfo.IME_ACTION_DONE, so only
	 * the keyboard's Done action can submit the zip.
	 */
	private static final int ZIP_CODE_ACTION_ID = 6;
	/**
	 * A zip counts as valid only at exactly this length, so "1234" and "123456" both fail; the
	 * characters themselves are not checked.
	 */
	private static final int ZIP_MAX_LENGTH = 5;

	public static final int REQ_CODE_RETURNED_FROM_DIRECTV_PROMO_SCREEN = 7;

	/**
	 * These keys are read from the launching intent's extras and reused as parameter names in the
	 * registration request.
	 */
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String PASSWORD = "password";
	public static final String DISPLAY_NAME = "display_name";
	public static final String GENDER = "gender";
	public static final String DOB = "dob";
	public static final String DEVICE_TOKEN = "device_token";
	public static final String FB_IS_FB_REGISTRATION = "FB_IS_FB_REGISTRATION";

	private EditText zipEt;
	private LinearLayout mBottomLayout;
	private TextView zipInvalid;
	private Button doneBtn;

	/**
	 * When both this and mFreeformProviderName are set, setupSecondRequest and
	 * fillIntentWithProviderData use this headend id and ignore the freeform name.
	 */
	private String mProviderHeadendId;
	private String mFreeformProviderName;
	private String providerName;

	private RequestFilterUtil reqFilter;
	/**
	 * One dialog instance is shared by both request listeners: shown when the first request is
	 * built, dismissed on either call's error or on the second call's success.
	 */
	private GenericProgressDialog progressDialog = GenericProgressDialog
			.newInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_selection_screen);

		zipEt = (EditText) findViewById(R.id.provider_zip);
		zipEt.setOnEditorActionListener(this);
		mBottomLayout = (LinearLayout) findViewById(R.id.hd_button_and_done_button_layout);
		zipInvalid = (TextView) findViewById(R.id.provider_zip_invalid_txt);

		doneBtn = (Button) findViewById(R.id.provider_selection_done_btn);
		doneBtn.setOnClickListener(doneButtonClickedListener);

		reqFilter = new RequestFilterUtil();
		// Must run after the views are looked up, because handleIntent writes to zipEt and
		// mBottomLayout.
		handleIntent();

		logEvent("Sign in-Registration", "RegTVProvider.Page", "ScreenView",
				null);
	}

	private void handleIntent() {
		// The launching intent must carry extras, since getExtras() is dereferenced directly; a
		// provider_data bundle here is the one fillIntentWithProviderData packed earlier.
		if (getIntent().getExtras().containsKey("provider_data")) {
			// Unpack the provider data
			Bundle providerData = getIntent().getBundleExtra("provider_data");

			TextView selectedProvider = (TextView) findViewById(R.id.selected_provider);
			// A primary_tv_provider key means a provider picked from the list; without it the
			// bundle holds a freeform name.
			if (providerData.containsKey("primary_tv_provider")) {
				onValidZipEntered();
				mProviderHeadendId = providerData
						.getString("primary_tv_provider");
				providerName = providerData
						.getString("primary_tv_provider_name");
				selectedProvider.setText(providerName);
			} else {
				onValidZipEntered();
				mFreeformProviderName = providerData
						.getString("freeform_tv_provider");
				selectedProvider.setText(mFreeformProviderName);
			}
			((CheckBox) findViewById(R.id.hd_toggle_btn))
					.setChecked(providerData.getBoolean("use_hd_channels"));
			// Shows the HD toggle and done button now that a provider is known.
			mBottomLayout.setVisibility(View.VISIBLE);
		}

		// The zip is restored whether or not provider data was present; a missing key gives null,
		// which the EditText shows as empty.
		zipEt.setText(getIntent().getStringExtra(ZIP_CODE_KEY));
	}

	/**
	 * The view argument is unused, which lets onEditorAction call this with null.
	 */
	public void onSelectProviderClicked(View v) {
		if (isZipValidLength()) {
			onValidZipEntered();
			Intent intent = new Intent(this, SignupTVProviderListActivity.class);
			intent.putExtra(ZIP_CODE_KEY, zipEt.getText().toString());
			startActivityForResult(intent, REQ_CODE_PROVIDER_STUFF);
		} else {
			onInvalidZipEntered();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQ_CODE_PROVIDER_STUFF
                && resultCode == Activity.RESULT_OK) {
    		if (intent != null && intent.getExtras() != null) {
    			
    			String providerName = intent.getExtras().getString(
    					SignupOtherProviderActivity.EXTRA_KEY_PROVIDER_NAME);

    			String providerHeadendId = intent.getExtras().getString(
    					SignupOtherProviderActivity.EXTRA_KEY_PROVIDER_HEADEND_ID);

    			String freeformProviderName = intent
    					.getExtras()
    					.getString(
    							SignupOtherProviderActivity.EXTRA_KEY_FREEFORM_PROVIDER_NAME);

    			TextView selectedProvider = (TextView) findViewById(R.id.selected_provider);
    			// A list pick needs both a non-blank name and a non-blank headend id; failing
    			// that, a non-blank freeform name is used; with neither, the stored provider
    			// fields stay unchanged but the bottom layout is still shown.
    			if (StringUtils.isNotBlank(providerName) && StringUtils.isNotBlank(providerHeadendId)) {
    				onValidZipEntered();
    				this.providerName = providerName;
    				mProviderHeadendId = providerHeadendId;
    				selectedProvider.setText(providerName);
    			} else if (StringUtils.isNotBlank(freeformProviderName)) {
    				onValidZipEntered();
    				// Clearing the headend id is required because later code checks it before the
    				// freeform name, so a stale list pick would otherwise win.
    				mProviderHeadendId = null;
    				mFreeformProviderName = freeformProviderName;
    				selectedProvider.setText(mFreeformProviderName);
    			}

    			mBottomLayout.setVisibility(View.VISIBLE);
    		}
        } else if (requestCode == REQ_CODE_RETURNED_FROM_DIRECTV_PROMO_SCREEN 
				&& resultCode == RESULT_OK) {
        	// After the promo screen, the app goes to the main tabs with the check-in tab open,
        	// and this activity reports RESULT_OK; the RESULT_CANCELED branch below does the same.
        	Intent i = new Intent(getApplicationContext(),
					MainTabsFragmentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("openTab", MainTabsFragmentActivity.CHECK_IN_TAB_TXT);
			startActivity(i);
			setResult(Activity.RESULT_OK);
			finish();
		} else if (requestCode == REQ_CODE_RETURNED_FROM_DIRECTV_PROMO_SCREEN
				&& resultCode == RESULT_CANCELED) {
			
			Intent i = new Intent(getApplicationContext(),
					MainTabsFragmentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("openTab", MainTabsFragmentActivity.CHECK_IN_TAB_TXT);
			startActivity(i);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action on the zip field with exactly five characters proceeds; any other
		// action or length shows the invalid-zip message. Returning false leaves the event
		// unconsumed.
		if (v.getId() == R.id.provider_zip
				&& actionId == ZIP_CODE_ACTION_ID && isZipValidLength()) {
			onValidZipEntered();
			onSelectProviderClicked(null);
		} else {
			onInvalidZipEntered();
		}
		return false;
	}

	private boolean isZipValidLength() {
		return zipEt.getText().length() == ZIP_MAX_LENGTH;
	}

	private void onValidZipEntered() {
		zipInvalid.setVisibility(View.GONE);
	}

	private void onInvalidZipEntered() {
		zipInvalid.setVisibility(View.VISIBLE);
	}

	/**
	 * If any error has server code "API_ATH_001", only the last such error's message is shown;
	 * otherwise all messages are joined with no separator, so "A" and "B" become "AB". The message
	 * also serves as the dialog's fragment tag.
	 */
	private void processErrorResponse(List<ResponseError> errs) {
		ResponseError loginError = null;
		for (ResponseError err : errs) {

			if (StringUtils.equals(err.getServerCode(), "API_ATH_001")) {
				loginError = err;
			}
		}

		if (loginError != null) {

			DialogFragment newFragment = BasicDialogFragment.newInstance(null,
					loginError.getMessage());
			newFragment.show(getSupportFragmentManager(),
					loginError.getMessage());

		} else {
			String msg = "";
			for (ResponseError err : errs) {
				msg += err.getMessage();

			}
			DialogFragment newFragment = BasicDialogFragment.newInstance(null,
					msg);

			newFragment.show(getSupportFragmentManager(), msg);
		}
	}

	/**
	 * The second request is built and scheduled only inside the first one's onDataAvailable, so
	 * the profile update is sent only after registration succeeds.
	 */
	private void sendRequests() {
		ApiRequest firstApiRequest = new ApiRequest();
		setupFirstApiRequest(firstApiRequest);
		ApiDownloadManager.scheduleApiRequest(firstApiRequest, this,
				new ApiRequestListener() {
					public void onDataAvailable(ResponseWrapper wrapper) {
						ApiRequest secondApiRequest = new ApiRequest();
						setupSecondRequest(secondApiRequest);
						ApiDownloadManager.scheduleApiRequest(
								secondApiRequest, SignupTVProviderActivity.this,
								secondApiRequestListener);
					}

					public boolean isListeningForRequest(String requestId) {
						return false;
					}

					public void onApiRequestError(List<ResponseError> errors) {
						progressDialog.dismiss();
						// On a first-call failure the activity finishes with result -23, putting
						// the first error's message under "error" and the zip and provider data
						// into the activity's intent. A null or empty error list only dismisses
						// the dialog and leaves the screen open.
						if (errors != null && errors.size() > 0) {
							ResponseError error = errors.get(0);
							getIntent().putExtra("error", error.getMessage());
							setResult(-23, // non-standard result code
									getIntent());
							fillIntentWithProviderData();
							finish();
						}
					}
				});
	}

	private void setupFirstApiRequest(ApiRequest apiRequest) {
		// Shown here and dismissed on either call's error or on second-call success.
		progressDialog.show(getSupportFragmentManager(), "progress_dialog");

		Bundle extras = getIntent().getExtras();

		String displayName = extras.getString(DISPLAY_NAME);
		String emailAddr = extras.getString(EMAIL_ADDRESS);
		String pwd = extras.getString(PASSWORD);
		// The device token is optional; it defaults to empty, and a blank token is left out of the
		// parameters.
		String c2dmToken = "";

		if (extras.containsKey(DEVICE_TOKEN)) {
			c2dmToken = extras.getString(DEVICE_TOKEN);
		}

		boolean isFbRegistration = extras.getBoolean(FB_IS_FB_REGISTRATION,
				false);

		// FB_IS_FB_REGISTRATION defaults to false, which selects the regular registration URL.
		apiRequest.setRequestUrl((isFbRegistration ? BootstrapUtil
				.getFacebookRegisterURL() : BootstrapUtil.getRegisterURL()));
		apiRequest.getParams().put(DISPLAY_NAME, displayName);
		apiRequest.getParams().put(EMAIL_ADDRESS, emailAddr);
		apiRequest.getParams().put(PASSWORD, pwd);
		apiRequest.getParams().put(GENDER, extras.getString(GENDER));
		apiRequest.getParams().put(DOB, extras.getString(DOB));
		if (StringUtils.isNotBlank(c2dmToken)) {
			apiRequest.getParams().put(DEVICE_TOKEN, c2dmToken);
		}

		// Facebook registrations also send values taken from FacebookUtility's access token.
		if (isFbRegistration) {
			FacebookUtility fb = new FacebookUtility(ViggleApp.getAppContext());
			apiRequest.getParams().put("access_token", fb.getAccessToken());
			apiRequest.getParams().put("expiration", fb.getAccessToken());
		}
	}

	/**
	 * On success, cached user data is cleared and the signed-in preference set; the static flag
	 * set by the done button then decides between the promo code screen and the main tabs. On
	 * error, a dialog is shown and the screen stays open, so done can be pressed again.
	 */
	ApiRequestListener secondApiRequestListener = new ApiRequestListener() {

		public void onDataAvailable(ResponseWrapper wrapper) {
			UserManager.clearUserData();
			progressDialog.dismiss();
			
			PreferencesController.BooleanPreferences.IS_USER_SIGNED_IN.setValue(ViggleApp.getAppContext(), true);
			
			if(ViggleApp.isInDirecTvRegistraionProcess){				
				startActivityForResult(new Intent(getApplicationContext(),
						DirecTVPromoCodeActivity.class), REQ_CODE_RETURNED_FROM_DIRECTV_PROMO_SCREEN);
				
			} else {
				// Go to the main activity
				Intent intent = new Intent(getApplicationContext(),
						MainTabsFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("openTab",
						MainTabsFragmentActivity.CHECK_IN_TAB_TXT);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
			
		}

		public boolean isListeningForRequest(String requestId) {
			return false;
		}

		public void onApiRequestError(List<ResponseError> errors) {
			progressDialog.dismiss();
			processErrorResponse(errors);
		}
	};

	private void setupSecondRequest(ApiRequest apiRequest) {
		// The HD checkbox state is sent as "Y" or "N".
		CheckBox hd = (CheckBox) findViewById(R.id.hd_toggle_btn);
		String useHdChannelsStr;
		if (hd.isChecked()) {
			useHdChannelsStr = "Y";
		} else {
			useHdChannelsStr = "N";
		}

		apiRequest.setRequestUrl(BootstrapUtil.getUpdateProfileURL());
		// The headend id takes precedence over the freeform name; when both are blank, the method
		// returns with only the URL set, before the HD flag, zip and reqFilter registration are
		// added.
		if (StringUtils.isNotBlank(mProviderHeadendId)) {
			apiRequest.getParams().put("primary_tv_provider", mProviderHeadendId);
		} else if (StringUtils.isNotBlank(mFreeformProviderName)) {
			apiRequest.getParams().put("freeform_tv_provider", mFreeformProviderName);
		} else {
			return;
		}

		apiRequest.getParams().put("use_hd_channels", useHdChannelsStr);
		apiRequest.getParams().put(ZIP_CODE_KEY, zipEt.getText().toString());

		reqFilter.startListeningFor(apiRequest);
	}

	private View.OnClickListener doneButtonClickedListener = new View.OnClickListener() {
		public void onClick(View v) {

			CheckBox hd = (CheckBox) findViewById(R.id.hd_toggle_btn);

			if (v.getId() == R.id.provider_selection_done_btn) {
				// Only headend ids containing "DITV" set the flag that sends a successful sign-up
				// to DirecTVPromoCodeActivity; StringUtils.contains returns false for a null id,
				// so freeform providers never set it.
				if(StringUtils.contains(mProviderHeadendId, "DITV")){
					ViggleApp.isInDirecTvRegistraionProcess = true;
				}
				
				sendRequests();
				logEvent("Sign in-Registration", "RegTVProvider.Page",
						"ClickNext", null);
			} else if (v.getId() == R.id.hd_toggle_btn) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("HD selected", hd.isChecked() ? "YES" : "NO");
				logEvent("Sign in-Registration", "RegTVProvider.Page",
						"ClickHDTV", data);
			}
		}
	};

	@Override
	public void onBackPressed() {
		fillIntentWithProviderData();
		// Result -22 marks a back press, separate from the -23 used when registration fails; both
		// return the zip and provider bundle in the activity's intent.
		setResult(-22, getIntent());
		finish();
	}

	/**
	 * The zip is always stored; the provider bundle is added only when a provider exists. For
	 * headend "X1" named "Y" with HD checked, the bundle holds primary_tv_provider "X1",
	 * primary_tv_provider_name "Y" and use_hd_channels true.
	 */
	private void fillIntentWithProviderData() {
		this.getIntent().putExtra(ZIP_CODE_KEY, zipEt.getText().toString());

		// If no provider data is set, pass nothing else
		if (StringUtils.isBlank(mProviderHeadendId) && StringUtils.isBlank(mFreeformProviderName)) {
			return;
		}

		// Pack the provider name, ID (if any) and HD preference.
		Bundle providerData = new Bundle();
		if (StringUtils.isNotBlank(mProviderHeadendId)) {
			providerData.putString("primary_tv_provider", mProviderHeadendId);
			providerData.putString("primary_tv_provider_name", providerName);
		} else {
			providerData.putString("freeform_tv_provider",
					mFreeformProviderName);
		}

		CheckBox hd = (CheckBox) findViewById(R.id.hd_toggle_btn);
		providerData.putBoolean("use_hd_channels", hd.isChecked());

		this.getIntent().putExtra("provider_data", providerData);
	}
}
