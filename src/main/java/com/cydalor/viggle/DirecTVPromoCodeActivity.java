/*
 * Lets a user enter a DIRECTV promo code, checks it with a server call, and then opens
 * DirecTVWebView with a sign-in URL built from the auth endpoint. A successful check, or the user
 * choosing to go on without a code from the bad-code modal, both lead to processPromoCode. That
 * method starts the web view for a result under REQ_CODE_DIRECTV_SIGNIN_SCREEN. A RESULT_OK from
 * the web view only raises showConfirmationModal, and onResume then shows the confirmation dialog.
 * Every exit from that dialog goes to the check-in tab and finishes with RESULT_OK, while Back
 * opens a skip prompt chain that can end the screen with RESULT_CANCELED.
 */
package com.cydalor.viggle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.dialogs.OneButtonDialog;
import com.cydalor.viggle.dialogs.TwoButtonDialog;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.PreferencesManager;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontEditText;
import com.cydalor.viggle.view.SelectableFontTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DirecTVPromoCodeActivity extends ViggleBaseActivity {

	/**
	 * Request code for the DirecTVWebView launch. DirecTVSignInActivity reuses this same constant,
	 * so both screens match web view results against one value.
	 */
	public static final int REQ_CODE_DIRECTV_SIGNIN_SCREEN = 23424;
	public static String TAG = "DirecTVPromoCodeActivity";

	private Button submitBtn;
	private SelectableFontEditText promoCodeEt;
	private SelectableFontTextView titleTv;
	/**
	 * Built once in onCreate and shown later from onResume, after a successful sign-in result.
	 */
	private OneButtonDialog direcTvConfirmationDialog;

	/**
	 * Set in onActivityResult and cleared in onResume just before the dialog is shown, so each
	 * successful result shows the dialog once.
	 */
	private boolean showConfirmationModal = false;

	/**
	 * Called from every exit of the confirmation dialog. FLAG_ACTIVITY_CLEAR_TOP closes activities
	 * above an existing MainTabsFragmentActivity in the task instead of stacking a new copy, and
	 * the openTab extra selects the check-in tab. RESULT_OK is set before finish so the caller
	 * that started this screen sees the sign-in as done.
	 */
	private void goToMainTabsFragmentActivity() {
		Intent i = new Intent(getApplicationContext(), MainTabsFragmentActivity.class);
		// Set flags so the correct activity is shown
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("openTab", MainTabsFragmentActivity.CHECK_IN_TAB_TXT);

		startActivity(i);
		setResult(RESULT_OK);
		finish();
	}

	View.OnClickListener okButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToMainTabsFragmentActivity();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directv_promo_code_screen);
		
		// Each string is looked up through BootstrapUtil by key, with the bundled resource string
		// as the second argument. The same pattern sets every label on this screen.
		String modalHeading, modalTitle, modalMsg;
		modalHeading = BootstrapUtil.getString("dtv_promo_screen_modal_title", getString(R.string.dtv_promo_screen_modal_title));
		modalTitle = BootstrapUtil.getString("dtv_confirmation_modal_title", getString(R.string.dtv_confirmation_modal_title));
		modalMsg = BootstrapUtil.getString("dtv_confirmation_modal_msg", getString(R.string.dtv_confirmation_modal_msg));

		// Dismiss and cancel do the same as OK, so the user cannot leave this dialog and stay on
		// this screen.
		direcTvConfirmationDialog = OneButtonDialog.newInstance(modalHeading, modalTitle, modalMsg,
				"OK", okButtonListener, new DialogInterface() {

					@Override
					public void dismiss() {
						goToMainTabsFragmentActivity();
					}

					@Override
					public void cancel() {
						goToMainTabsFragmentActivity();
					}
				});

		titleTv = (SelectableFontTextView) findViewById(R.id.title_tv);
		titleTv.setText(BootstrapUtil.getString("dtv_new_user_view_desc", getString(R.string.dtv_new_user_view_desc)));

		promoCodeEt = (SelectableFontEditText) findViewById(R.id.promo_code);
		promoCodeEt.setHint(BootstrapUtil.getString("directv_promo_screen_promo_code_textview_str", getString(R.string.directv_promo_screen_promo_code_textview_str)));

		submitBtn = (Button) findViewById(R.id.submit_button);
		submitBtn.setText(BootstrapUtil.getString("dtv_new_user_view_submit_code_button", getString(R.string.dtv_new_user_view_submit_code_button)));
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No trimming or blank check happens here; the typed text goes straight to
				// validation.
				String promoCode = promoCodeEt.getText().toString();

				processPromoCodeWithValidation(promoCode);
			}

		});
	}

	/**
	 * Works in two steps. The code is first sent as dtv_promo to the promotion-codes URL, and only
	 * a successful response moves on to processPromoCode, while any API error opens the bad-code
	 * modal. A null code skips the request and opens that modal directly.
	 */
	private void processPromoCodeWithValidation(final String promoCode) {
		if (promoCode == null) {
			showBadPromoCodeModal();
		} else {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setRequestUrl(BootstrapUtil.getDirecTVPromotionCodesUrl());
			apiRequest.getParams().put("dtv_promo", promoCode);
			ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener() {

				@Override
				public void onDataAvailable(ResponseWrapper responseWrapper) {
					// The response body is not inspected. The code from the argument is what gets
					// passed on.
					processPromoCode(promoCode);
				}

				@Override
				public void onApiRequestError(List<ResponseError> errors) {

					showBadPromoCodeModal();
				}

				@Override
				public boolean isListeningForRequest(String requestId) {

					return false;
				}

			});
		}

	}

	/**
	 * Builds the auth request and hands the resulting full URL to DirecTVWebView. It is reached
	 * after a successful check and also, with an empty string, from the bad-code modal's left
	 * button.
	 */
	private void processPromoCode(String promoCode) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getDirecTVAuthUrl());

		// For a non-blank argument, the value sent is read again from the text field, not taken
		// from the argument. For example, processPromoCode("") fails isNotBlank and sends
		// promo_code "" even when the field still holds text.
		if (StringUtils.isNotBlank(promoCode)) {
			// Promo code is specified. Set the promo code to the parameter if
			// specified
			apiRequest.getParams().put("promo_code", promoCodeEt.getText().toString());
		} else {
			// Promo code is blank, simply pass along empty string so there is
			// no promo code associated with users account
			apiRequest.getParams().put("promo_code", "");
		}

		// device_token is added only when a non-blank registration id is stored; otherwise the
		// request goes out without it.
		String c2dmToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(ViggleApp.getAppContext());

		if (StringUtils.isNotBlank(c2dmToken)) {
			apiRequest.getParams().put("device_token", c2dmToken);
		}

		Intent intent = new Intent(getApplicationContext(), DirecTVWebView.class);
		// If URL encoding fails, the stack trace is printed and the web view is still started, but
		// without the EXTRA_KEY_URL extra.
		try {
			// Add the key for the url to retrieve from map as well as the URL
			// itself
			intent.putExtra(DirecTVWebView.EXTRA_KEY_URL, ServiceManager.generateFullRequestUrl(apiRequest));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The outcome comes back to onActivityResult under this request code.
		startActivityForResult(intent, REQ_CODE_DIRECTV_SIGNIN_SCREEN);
	}

	/**
	 * Last step of the skip path. OK, dismiss and cancel all end this screen with RESULT_CANCELED.
	 */
	private void showHowToSignUpLaterModal() {
		String modalHeader, modalTitle, modalMsg;
		modalHeader = BootstrapUtil.getString("dtv_promo_screen_modal_header", getString(R.string.dtv_promo_screen_modal_header));
		modalTitle = BootstrapUtil.getString("dtv_promo_screen_modal_title", getString(R.string.dtv_promo_screen_modal_title));
		modalMsg = BootstrapUtil.getString("dtv_promo_screen_modal_msg", getString(R.string.dtv_promo_screen_modal_msg));

		OneButtonDialog d = OneButtonDialog.newInstance(modalTitle, modalHeader, modalMsg,
				"OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelAndFinish();
					}
				}, new DialogInterface() {

					@Override
					public void dismiss() {
						ViggleLog.d(TAG, "modalDismissedListener 1.0");
						cancelAndFinish();
					}

					@Override
					public void cancel() {
						ViggleLog.d(TAG, "modalDismissedListener 2.0");
						cancelAndFinish();
					}
				});
		d.show(getSupportFragmentManager(), "showHowToSignUpLaterModal");
	}

	/**
	 * Shown on back press. The left button moves on to showHowToSignUpLaterModal, while the right
	 * button, dismiss and cancel do nothing and leave the user on this screen.
	 */
	private void showAreYouSureModal() {
		String modalHeader, modalTitle, modalMsg;
		modalHeader = BootstrapUtil.getString("dtv_promo_screen_modal_skip_header", getString(R.string.dtv_promo_screen_modal_skip_header));
		modalTitle = BootstrapUtil.getString("dtv_promo_screen_modal_skip_title", getString(R.string.dtv_promo_screen_modal_title));
		modalMsg = BootstrapUtil.getString("dtv_promo_screen_modal_skip_msg", getString(R.string.dtv_promo_screen_modal_skip_msg));

		TwoButtonDialog d = TwoButtonDialog.newInstance(modalTitle, modalHeader, modalMsg,
				getString(R.string.dtv_promo_screen_modal_skip_left_button),
				getString(R.string.dtv_promo_screen_modal_skip_right_button), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHowToSignUpLaterModal();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// no behavior for this button
					}
				}, new DialogInterface() {

					@Override
					public void dismiss() {
						// no behavior for dismiss of modal
					}

					@Override
					public void cancel() {
						// no behavior for cancelling of modal

					}
				});
		d.show(getSupportFragmentManager(), "showAreYouSureModal");
	}

	/**
	 * Shown for a null code or a failed promotion-code check. The left button continues sign-in
	 * with an empty promo code, and the other exits leave the user here to edit the code.
	 */
	private void showBadPromoCodeModal() {

		String modalHeader, modalTitle, modalMsg;
		modalHeader = BootstrapUtil.getString("dtv_promo_screen_modal_bad_code_header", getString(R.string.dtv_promo_screen_modal_bad_code_header));
		modalTitle = BootstrapUtil.getString("dtv_promo_screen_modal_bad_code_title", getString(R.string.dtv_promo_screen_modal_title));
		modalMsg = BootstrapUtil.getString("dtv_promo_screen_modal_bad_code_msg", getString(R.string.dtv_promo_screen_modal_bad_code_msg));

		TwoButtonDialog d = TwoButtonDialog.newInstance(modalTitle, modalHeader, modalMsg,
				getString(R.string.dtv_promo_screen_modal_bad_code_left_button),
				getString(R.string.dtv_promo_screen_modal_bad_code_right_button), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processPromoCode("");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// no behavior for this button
					}
				}, new DialogInterface() {

					@Override
					public void dismiss() {
						// no behavior for dismiss of modal
					}

					@Override
					public void cancel() {
						// no behavior for cancelling of modal

					}
				});
		d.show(getSupportFragmentManager(), "showBadPromoCodeModal");
	}

	/**
	 * Reports RESULT_CANCELED to the caller before closing, whereas goToMainTabsFragmentActivity
	 * reports RESULT_OK.
	 */
	private void cancelAndFinish() {
		ViggleLog.d(TAG, "onModalDismissed()");
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Only a RESULT_OK for this request code raises the flag; any other code or result is logged
	 * and ignored. onActivityResult runs before onResume, so showing the dialog is left to
	 * onResume, once the activity is in the foreground.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ViggleLog.d(TAG, "onActivityResult()");
		if (requestCode == REQ_CODE_DIRECTV_SIGNIN_SCREEN && resultCode == RESULT_OK) {
			ViggleLog.d(TAG, "onActivityResult() RESULT_OK");
			showConfirmationModal = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViggleLog.d(TAG, "onResume()");
		if (showConfirmationModal) {
			showConfirmationModal = false;
			direcTvConfirmationDialog.show(getSupportFragmentManager(), "DTV_CONF_DIALOG");
		}
	}

	/**
	 * Intercept the back button
	 */
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; finishing happens only through the modal chain.
		showAreYouSureModal();
	}

}
