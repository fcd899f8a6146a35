/*
 * Shows either a link or an unlink button, depending on whether the current user has a DIRECTV
 * token as reported by UserManager.getUser. Link opens DirecTVWebView with an auth URL carrying an
 * empty promo code, reusing DirecTVPromoCodeActivity's request code. A RESULT_OK sets
 * showConfirmationModal so that onResume shows the confirmation dialog, while RESULT_CANCELED
 * finishes the screen at once. Unlink calls the unlink URL, clears stored user data on success,
 * and reports the outcome in a dialog whose OK finishes the screen.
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
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.PreferencesManager;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DirecTVSignInActivity extends ViggleBaseActivity {

	public static String TAG = "DirecTVSignInActivity";
	/**
	 * Raised by onActivityResult and consumed by onResume, which clears it before showing the
	 * dialog, so the dialog appears once per sign-in.
	 */
	private boolean showConfirmationModal = false;

	private SelectableFontTextView titleTv;
	private SelectableFontTextView msgTv;
	private OneButtonDialog direcTvConfirmationDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.directv_sign_in_activity);

		String modalHeading, modalTitle, modalMsg;
		modalHeading = BootstrapUtil.getString("dtv_promo_screen_modal_title", getString(R.string.dtv_promo_screen_modal_title));
		modalTitle = BootstrapUtil.getString("dtv_confirmation_modal_title", getString(R.string.dtv_confirmation_modal_title));
		modalMsg = BootstrapUtil.getString("dtv_confirmation_modal_msg", getString(R.string.dtv_confirmation_modal_msg));
		// Final copy so the anonymous unlink listeners below can capture the heading.
		final String unlinkModalHeading = modalHeading;

		// finishOnOkListener is declared further down but set by a field initializer during
		// construction, so it is non-null here. OK finishes the screen, and so do dismiss and
		// cancel.
		direcTvConfirmationDialog = OneButtonDialog.newInstance(modalHeading, modalTitle, modalMsg,
				"OK", finishOnOkListener, new DialogInterface() {

					@Override
					public void dismiss() {
						finish();
					}

					@Override
					public void cancel() {
						finish();
					}
				});

		titleTv = (SelectableFontTextView) findViewById(R.id.title_tv);
		titleTv.setText(BootstrapUtil.getString("dtv_existing_user_view_title", getString(R.string.dtv_existing_user_view_title)));

		msgTv = (SelectableFontTextView) findViewById(R.id.msg_tv);
		msgTv.setText(BootstrapUtil.getString("dtv_existing_user_view_desc", getString(R.string.dtv_existing_user_view_desc)));

		// Final so the UserManager callback at the end of onCreate can toggle both buttons.
		final Button linkButton = (Button) findViewById(R.id.link_button);
		linkButton.setText(BootstrapUtil.getString("dtv_authz_link", getString(R.string.dtv_authz_link)));
		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same auth request as DirecTVPromoCodeActivity.processPromoCode, except that
				// promo_code is always empty here.
				ApiRequest apiRequest = new ApiRequest();
				apiRequest.setRequestUrl(BootstrapUtil.getDirecTVAuthUrl());
				String c2dmToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(ViggleApp.getAppContext());

				if (StringUtils.isNotBlank(c2dmToken)) {
					apiRequest.getParams().put("device_token", c2dmToken);
				}
				apiRequest.getParams().put("promo_code", "");

				Intent intent = new Intent(getApplicationContext(), DirecTVWebView.class);

				// On an encoding failure the trace is printed and the web view still starts,
				// without the URL extra.
				try {
					String theUrl = ServiceManager.generateFullRequestUrl(apiRequest);
					ViggleLog.d(TAG, "the url is generated");
					intent.putExtra(DirecTVWebView.EXTRA_KEY_URL, theUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The request code is borrowed from DirecTVPromoCodeActivity; onActivityResult
				// below compares against the same constant.
				startActivityForResult(intent, DirecTVPromoCodeActivity.REQ_CODE_DIRECTV_SIGNIN_SCREEN);
			}
		});

		final Button unlinkButton = (Button) findViewById(R.id.unlink_button);
		unlinkButton.setText(BootstrapUtil.getString("dtv_authz_unlink", getString(R.string.dtv_authz_unlink)));
		unlinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ApiRequest apiRequest = new ApiRequest();
				apiRequest.setRequestUrl(BootstrapUtil.getDirecTVUnlinkAccountUrl());

				// Only the outcome matters: any successful response counts as unlinked, and any
				// error list counts as a failure.
				ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener() {

					@Override
					public void onApiRequestError(List<ResponseError> errors) {
						// Dismiss and cancel do nothing, but the OK button is finishOnOkListener and
						// still finishes the screen.
						OneButtonDialog d = OneButtonDialog.newInstance(unlinkModalHeading, "",
								"An error occurred while trying to unlink DIRECTV.  Please try again.", "OK", finishOnOkListener, new DialogInterface() {

									@Override
									public void dismiss() {
										// no behavior
									}

									@Override
									public void cancel() {
										// no behavior
									}
								});
						d.show(getSupportFragmentManager(), "dtv-unlink-error");
					}

					@Override
					public void onDataAvailable(ResponseWrapper responseWrapper) {
						// Successful unlink call, remove user data
						UserManager.clearUserData();

						// Every exit from this dialog finishes the screen, OK included, and the
						// user data has already been cleared by then.
						OneButtonDialog d = OneButtonDialog.newInstance(unlinkModalHeading, "",
								"DIRECTV account is now unlinked", "OK", finishOnOkListener, new DialogInterface() {

									@Override
									public void dismiss() {
										finish();
									}

									@Override
									public void cancel() {
										finish();
									}
								});
						d.show(getSupportFragmentManager(), "dtv-unlinked");
					}

					@Override
					@Deprecated
					public boolean isListeningForRequest(String requestId) {
						return false;
					}

				});
			}
		});

		// Button visibility waits for this lookup. userUnavailable changes nothing, so in that
		// case both buttons keep their current visibility.
		UserManager.getUser(this, new UserListener() {
			@Override
			public void onUserAvailable(User user) {

				// StringUtils.isBlank treats null, empty and whitespace-only tokens alike. For
				// example, a token of "  " counts as not linked, so link is shown and unlink
				// hidden.
				if (StringUtils.isBlank(user.getDirecTvEToken())) {
					// no token, so not linked, show link button
					linkButton.setVisibility(View.VISIBLE);
					unlinkButton.setVisibility(View.GONE);
				} else {
					// token, so linked, show unlink
					linkButton.setVisibility(View.GONE);
					unlinkButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void userUnavailable() {

			}
		});
	}

	/**
	 * The confirmation dialog is shown here rather than in onActivityResult, which runs before the
	 * activity resumes.
	 */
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
	 * The confirmation dialog and both unlink dialogs use this as their OK handler.
	 */
	View.OnClickListener finishOnOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	DialogInterface dialogListener = new DialogInterface() {

		@Override
		public void dismiss() {
			finish();
		}

		@Override
		public void cancel() {
			finish();
		}
	};

	/**
	 * Both checks test the shared request code. RESULT_OK defers the confirmation dialog to
	 * onResume, RESULT_CANCELED closes this screen immediately, and any other result code leaves
	 * the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ViggleLog.d(TAG, "onActivityResult()");
		if (requestCode == DirecTVPromoCodeActivity.REQ_CODE_DIRECTV_SIGNIN_SCREEN && resultCode == RESULT_OK) {
			ViggleLog.d(TAG, "onActivityResult() RESULT_OK");
			showConfirmationModal = true;
		}
		if (requestCode == DirecTVPromoCodeActivity.REQ_CODE_DIRECTV_SIGNIN_SCREEN && resultCode == RESULT_CANCELED) {
			ViggleLog.d(TAG, "onActivityResult() RESULT_CANCELLED");
			finish();
		}
	}

}
