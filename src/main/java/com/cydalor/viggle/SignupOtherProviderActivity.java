/*
 * Lets the user type a TV provider name freely and returns it to the caller. An optional
 * EXTRA_KEY_FREEFORM_PROVIDER_NAME extra prefills the field; pressing Done with non-blank text
 * sets RESULT_OK with that text under the same key and closes the screen.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class SignupOtherProviderActivity extends
		GoogleAnalyticsFragmentActivity implements OnEditorActionListener {
	public static String TAG = "SignupOtherProviderActivity";

	/**
	 * Request code callers can use when starting this screen for result.
	 */
	public static int REQ_CODE_ENTER_CUSTOM_PROVIDER = 1;
	public static String EXTRA_KEY_FREEFORM_PROVIDER_NAME = "EXTRA_KEY_FREEFORM_PROVIDER_NAME";
	public static String EXTRA_KEY_PROVIDER_NAME = "EXTRA_KEY_PROVIDER_NAME";
	public static String EXTRA_KEY_PROVIDER_HEADEND_ID = "EXTRA_KEY_PROVIDER_HEADEND_ID";
	EditText mProviderNameEt;
	String mProviderName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.provider_custom_provider_page);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey(EXTRA_KEY_FREEFORM_PROVIDER_NAME)) {
			mProviderName = extras
					.getString(EXTRA_KEY_FREEFORM_PROVIDER_NAME);
		}

		mProviderNameEt = (EditText) findViewById(R.id.provider_custom_provider_txt);

		if (StringUtils.isNotBlank(mProviderName)) {
			mProviderNameEt.setText(mProviderName);
		}

		mProviderNameEt.setOnEditorActionListener(this);

		logEvent("Sign in-Registration", "RegTVProviderOther.Modal", "ScreenView", null);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v != null && v.getId() == R.id.provider_custom_provider_txt
				&& actionId == EditorInfo.IME_ACTION_DONE) {

			// Blank text leaves the screen open with no result set.
			if (StringUtils.isNotBlank(v.getText().toString())) {

				Intent intent = new Intent();
				intent.putExtra(EXTRA_KEY_FREEFORM_PROVIDER_NAME, v.getText()
						.toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		}
		// Returns false in every case, so the keyboard's default handling of the action still
		// runs.
		return false;
	}
}
