/*
 * Password-reset screen: the email is validated against Patterns.EMAIL_ADDRESS and, if valid, sent
 * to the forgot-password URL through ApiDownloadManager. Either the confirm button or the IME Done
 * key starts this. Two flags drive the button. requestInProgress ignores taps while a request is
 * pending, and emailSent makes the next tap close the screen. On success the view switches to
 * confirmation text and hides the field and the keyboard. On error, each server error except
 * API_ATH_001 gets its own dialog.
 */
package com.cydalor.viggle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ViggleBaseActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ForgotPwdActivity extends ViggleBaseActivity implements TextView.OnEditorActionListener  {
	private static final String TAG = "ForgotPwdActivity";
	
	private TextView titleTv;
	private TextView msg;
	private EditText email;
	private TextView errorMsgTv;
    private View loadingSpinner;
	private Button confirmButton;
	
	/**
	 * Set only on success; after that the confirm button finishes the activity.
	 */
	private boolean emailSent;

	/**
	 * Set just before sending and cleared in both API callbacks.
	 */
	private boolean requestInProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_pwd_screen);
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		msg = (TextView) this.findViewById(R.id.msg_tv);
		errorMsgTv = (TextView) this.findViewById(R.id.error_msg_tv);
		loadingSpinner = this.findViewById(R.id.loading_spinner);
		
		confirmButton = (Button) this.findViewById(R.id.forgot_pwd_confirm_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//don't do anything  until the xhr request is done
				if (!requestInProgress) {
					if (emailSent) {
						ForgotPwdActivity.this.finish();
					}
					else {
						checkPasswordEntered();
					}
				}
			}});
		
		email = (EditText) this.findViewById(R.id.email_addr);
		email.setOnEditorActionListener(this);
		
	    getGoogleAnalytics().logEvent("Sign in-Registration","SigninResetPwd.Modal","ScreenView", null);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Only the Done action on the email field is handled. Returning false for anything else
		// leaves the default editor handling in place.
		switch(v.getId()) {
		case R.id.email_addr:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				checkPasswordEntered();
				handled = true;
			}
		}
		return handled;
	}
	
	
	/**
	 * Validates the email and, only when it is valid, marks the request in progress, shows the
	 * spinner and sends it.
	 */
	private void checkPasswordEntered() {
		//validate the form fields
		boolean hasErrors = this.validateFormFields();

		if (!hasErrors) {
			requestInProgress = true;
			loadingSpinner.setVisibility(View.VISIBLE);
			sendRequest();
		}
	}
	
	
	private boolean validateFormFields() {
		boolean invalid = false;

		String emailAddrVal;

		// Null text is treated as empty, which fails the pattern.
		if (email.getText() != null && email.getText().toString() != null) {
			emailAddrVal = email.getText().toString();
		}
		else {
			emailAddrVal = "";
		}

		if (!Patterns.EMAIL_ADDRESS.matcher(emailAddrVal).matches()) {
			errorMsgTv.setText(R.string.signup_screen_form_validation_email);
			errorMsgTv.setVisibility(View.VISIBLE);
			invalid = true;
		}
		else {
			errorMsgTv.setText("");
			errorMsgTv.setVisibility(View.GONE);
		}

		return invalid;
	}
	
	
	private void sendRequest() {
		String emailAddr = (this.email != null) ? this.email.getText().toString() : null;
		ApiRequest apiRequest = new ApiRequest();

		apiRequest.setRequestUrl(BootstrapUtil.getForgotPasswordURL());
		apiRequest.getParams().put("email", emailAddr);

		ApiDownloadManager.scheduleApiRequest(apiRequest, this, new ApiRequestListener() {

			@Override
			public boolean isListeningForRequest(String requestUrl) {
				return false;
			}


			// Switches the screen to confirmation mode: new title and message, hidden field and
			// error, an "OK" button and no keyboard. It then sets emailSent, so the next tap
			// closes the screen.
			@Override
			public void onDataAvailable(ResponseWrapper apiRequestItem) {
				titleTv.setText(R.string.forgot_pwd_screen2_title);
				String newMsg = String.format(getString(R.string.forgot_pwd_screen2_msg), getString(R.string.cust_service_email));
				
				msg.setText(newMsg);
				
				errorMsgTv.setVisibility(View.GONE);

				email.setVisibility(View.GONE);
				confirmButton.setText("OK");
				
				hideKeyboard();
				
				emailSent = true;
				requestInProgress = false;
				
				getGoogleAnalytics().logEvent("Sign in-Registration","SigninResetPwdConf.Modal","ScreenView", null);
				
				loadingSpinner.setVisibility(View.GONE);
			}
			
			@Override
			public void onApiRequestError(List<ResponseError> errors) {

				// Each error gets its own dialog, tagged with its message, and API_ATH_001 errors
				// are skipped silently. An empty list shows nothing but still clears the flag and
				// the spinner.
				for (ResponseError error : errors) {

					if (!StringUtils.equals(error.getServerCode(), "API_ATH_001")) {
						DialogFragment newFragment = BasicDialogFragment.newInstance(null, error.getMessage());
						newFragment.show(ForgotPwdActivity.this.getSupportFragmentManager(), error.getMessage());
					}
				}

				requestInProgress = false;
				loadingSpinner.setVisibility(View.GONE);
			}

		});

	}
	
	/**
	 * Uses the email field's window token. HIDE_NOT_ALWAYS keeps the keyboard up if it was shown
	 * explicitly with SHOW_FORCED.
	 */
	private void hideKeyboard() {   
	    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputManager.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}     
}
