/*
 * Lets the user cancel their account from a settings screen: a tap on the cancel button disables
 * it, logs an analytics event and schedules a cancel request through ApiDownloadManager. The
 * answer does not come back as a return value but as a broadcast, which reaches the
 * ServiceResponseReceiver only while the screen sits between onResume and onPause.
 * processResponse(String) looks up the ResponseWrapper for the request id. Error responses
 * re-enable the button and show dialogs, and a Dummy payload with no errors logs the user out.
 */
package com.cydalor.viggle;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.ServiceResponseObserver;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.model.Dummy;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.receivers.ServiceResponseReceiver;
import com.cydalor.viggle.responsehandling.ResponseNotifier;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.GeneralUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import android.graphics.Typeface;

public class SettingsCancelAccountActivity extends GoogleAnalyticsFragmentActivity implements ServiceResponseObserver, View.OnClickListener {

	public static String TAG = "SettingsCancelAccountActivity";
	private IntentFilter serviceResponseReceiverBroadcastFilter;
	private ServiceResponseReceiver serviceResponseReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_cancel_account_screen);
		setTitle(getString(R.string.settings_cancel_acct_page_title));

		Button cancelButton = (Button) findViewById(R.id.cancel_account_button);
		cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
		cancelButton.setOnClickListener(this);
		
		// register the listener that will listen for the Intent broadcast within
		// the application from the services.
		this.serviceResponseReceiverBroadcastFilter = new IntentFilter("com.cydalor.viggle.intent.action.INTENT_BROADCAST_RESPONSEWRAPPER_AVAILABLE");
		this.serviceResponseReceiver = new ServiceResponseReceiver();
		// The receiver gets this activity as its target, and onResume and onPause add and remove
		// it, so responses broadcast while the screen is paused never reach it.
		this.serviceResponseReceiver.setTarget(this);
		
		logEvent("Profile", "MyProfileSettingsCancelAccount.Page", "ScreenView", null);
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
		ApiRequest apiRequest = new ApiRequest();
		// The request posts the fixed parameter cancel=cancel to the URL BootstrapUtil supplies.
		apiRequest.setRequestUrl(BootstrapUtil.getCancelAccountURL());
		apiRequest.getParams().put("cancel", "cancel");
		ApiDownloadManager.scheduleApiRequest(apiRequest);
	}
	
	public void processResponse(ResponseWrapper wrapper) {
		if (wrapper != null) {
			if (wrapper.getErrors() != null) {
				// This is the only place that turns the button back on after onClick disabled it,
				// which lets the user retry; a successful response leaves it disabled while
				// logging out.
				findViewById(R.id.cancel_account_button).setEnabled(true);
				processErrorResponse(wrapper.getErrors());
			} else {
				// Success is recognised only when the data is a Dummy, so error-free data of any
				// other type changes nothing.
				if (wrapper.getData() instanceof Dummy) {
					GeneralUtils.logOut(this);
				}
			}
		}
	}
	
	private void processErrorResponse(List<ResponseError> errs) {
		for (ResponseError err: errs) {
			// Errors with server code API_ATH_001 are skipped, and every other error gets its own
			// dialog, with its message as both text and fragment tag; an empty list shows no
			// dialog but the button is still re-enabled.
			if (!StringUtils.equals(err.getServerCode(), "API_ATH_001")) {
				// Show popup dialog
				DialogFragment newFragment = BasicDialogFragment.newInstance(null, err.getMessage());
				newFragment.show(getSupportFragmentManager(), err.getMessage());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cancel_account_button:
			logEvent("Profile", "MyProfileSettingsCancelAccount.Page", "ClickCancel", null);
			// The button stays disabled until an error response arrives, so repeat taps are ignored.
			v.setEnabled(false);
			sendRequest();
			break;
		}
	}

	@Override
	public void processResponse(String requestId) {
		// Resolves the stored wrapper for this request id; the overload above ignores a null
		// result.
		processResponse(ResponseNotifier.getByRequestId(requestId));
	}
	
};
