/*
 * Asks the server to resend the account verification email when the screen is first created, then
 * replaces the progress indicator with a confirmation line that ends in the user's address. The
 * request is built only after UserManager hands over the user, and ApiDownloadManager schedules
 * it. The answer arrives as a broadcast to the ServiceResponseReceiver, which onResume registers
 * and onPause removes. processResponse(String) turns the request id into a ResponseWrapper; an
 * error-free Dummy payload calls hideProgressBar, and errors become dialogs.
 */
package com.cydalor.viggle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.ServiceResponseObserver;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.Dummy;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.receivers.ServiceResponseReceiver;
import com.cydalor.viggle.responsehandling.ResponseNotifier;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SettingsResendConfirmationEmailActivity extends FragmentActivity implements ServiceResponseObserver {

	public static String TAG = "SettingsResendConfirmationEmailActivity";
	private IntentFilter serviceResponseReceiverBroadcastFilter;
	private ServiceResponseReceiver serviceResponseReceiver;
	/**
	 * Holds the confirmation view's original text, captured on the first hideProgressBar call of
	 * this instance.
	 */
	private String confirmationPrefix;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_resend_confirmation_email_page);
		
		// register the listener that will listen for the Intent broadcast within
		// the application from the services.
		this.serviceResponseReceiverBroadcastFilter = new IntentFilter("com.cydalor.viggle.intent.action.INTENT_BROADCAST_RESPONSEWRAPPER_AVAILABLE");
		this.serviceResponseReceiver = new ServiceResponseReceiver();
		this.serviceResponseReceiver.setTarget(this);
		
		// A fresh start sends the request; when restored from saved state, the request is not
		// repeated and the confirmation is shown at once.
		if (savedInstanceState == null) {
			sendRequest();
		} else {
			hideProgressBar();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(serviceResponseReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(serviceResponseReceiver, serviceResponseReceiverBroadcastFilter);
	}
	
	private void sendRequest() {
		UserManager.getUser(this, new UserListener(){

			@Override
			public void userUnavailable() {
				
			}

			@Override
			public void onUserAvailable(User user) {
				ApiRequest apiRequest = new ApiRequest();
				apiRequest.setRequestUrl(BootstrapUtil.getResendVerificationEmailURL());
				// The address sent here comes from the User object, while the confirmation text
				// reads UserManager.getUserEmail() instead.
				apiRequest.getParams().put("email", user.getEmailAddress());
				ApiDownloadManager.scheduleApiRequest(apiRequest);
				
			}
			
		});
		
	}
	
	
	public void processResponse(ResponseWrapper wrapper) {
	
		if (wrapper != null) {
			
			if (wrapper.getErrors() != null) {
				processErrorResponse(wrapper.getErrors());
			} else {
			
				if (wrapper.getData() instanceof Dummy) {
					hideProgressBar();
				}
			}
		}

		
	}

	private void processErrorResponse(List<ResponseError> errs) {
		for (ResponseError err: errs) {
			// Errors with server code API_ATH_001 are skipped, and each other error gets its own
			// dialog tagged by its message; on any error the progress bar is left showing.
			if (!StringUtils.equals(err.getServerCode(), "API_ATH_001")) {
				// Show popup dialog
				DialogFragment newFragment = BasicDialogFragment.newInstance(null, err.getMessage());
				newFragment.show(getSupportFragmentManager(), err.getMessage());
			}
		}
	}

	/*
	 * Show the registration verification email is sent, since the email is sent now, hide the progress bar now.  otherwise, 
	 * the progress bar will be shown.
	 */
	private void hideProgressBar() {
		LinearLayout progressBar = (LinearLayout) findViewById(R.id.the_progress_bar);
		progressBar.setVisibility(View.GONE);
		
		
		TextView confirmationTextView = (TextView) findViewById(R.id.email_confirmation_sent);
		// The address is appended to the text the view held originally, followed by a period.
		if (confirmationPrefix == null) {
			// Capturing the prefix only once keeps repeated calls from stacking addresses: prefix
			// "Sent to " with address X gives "Sent to X." every time, not "Sent to X.X.".
			confirmationPrefix = confirmationTextView.getText().toString();
		}
		String confirmationMsg = confirmationPrefix + UserManager.getUserEmail() + ".";
		
		confirmationTextView.setText(confirmationMsg);
	}

	@Override
	public void processResponse(String requestId) {
		processResponse(ResponseNotifier.getByRequestId(requestId));
	}
	
};
