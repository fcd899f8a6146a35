/*
 * Shows a splash screen at launch and decides which screen comes next. onCreate first sets up
 * crash reporting, the hardware-float flag, the user manager and bootstrap data. It then routes by
 * intent extras: a reminder id, a check-in flag or a points payload each open their screen at once
 * and finish this activity. A signed-in user with no extras goes straight to the main tabs;
 * otherwise the layout is shown and the timer opens the welcome screen after two seconds.
 */
package com.cydalor.viggle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import com.bugsense.trace.BugSenseHandler;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.receivers.NetworkStateReceiver;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.controller.PreferencesController;

import org.apache.commons.lang3.StringUtils;

public class SplashScreenActivity extends FragmentActivity {
	public static String TAG = SplashScreenActivity.class.getSimpleName();
	
	/**
	 * Serves as both the timer length and its tick interval; onTick is empty, so only onFinish
	 * acts.
	 */
	private final long SHOW_SPLASH_SCREEN_MILLIS = 2000;
	
	static {
		// The static block runs when the class loads, so the library behind isHardwareFloat is in
		// place before onCreate calls it.
		System.loadLibrary("arm_check");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		BugSenseHandler.setup(this.getApplicationContext(), Constants.BUGSENSE_API_KEY);
		ViggleApp.hasHardwareFloat = (isHardwareFloat() == 1);

		UserManager.initialize();
		
		Context mContext = getApplicationContext();
		NetworkStateReceiver.isConnectedToInternet(this);
		// The local bootstrap copy is loaded only until bootstrap has run once, while the endpoint
		// load below is requested on every launch.
		if (!BootstrapUtil.bootstrapHasRunOnce(mContext)) {
			BootstrapUtil.loadBootstrapFromLocalIfNecessary(mContext);
		}
		BootstrapUtil.loadBootstrapFromEndpoint();
			
		if (!PreferencesController.BooleanPreferences.IS_USER_SIGNED_IN.getValue(this)) {
			GeneralUtils.clearLogOutData(this);
		}
		
		if (getIntent() != null && getIntent().getExtras() != null) {
			// from reminder
			
			if (StringUtils.isNotBlank(getIntent().getExtras().getString(ReminderManager.EXTRA_KEY_TMS_ID))) {
				String guid = getIntent().getExtras().getString(ReminderManager.EXTRA_KEY_TMS_ID);
				Intent mintent = new Intent(getApplicationContext(), MainTabsFragmentActivity.class);
				// NEW_TASK with CLEAR_TASK drops any existing task so the main tabs become the
				// only screen; the payload route uses the same flags.
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mintent.putExtra(ReminderManager.EXTRA_KEY_TMS_ID, guid);
				startActivity(mintent);
				finish();
				return;
				
			} else if (getIntent().getExtras().getBoolean("EXTRA_START_CHECKIN_IMMEDIATELY", false)) {
				// Sets a global flag rather than passing an extra; a user with no email goes to
				// the welcome screen, otherwise to the main tabs.
				ViggleApp.checkInWhenReady = true;
				
				Intent mintent = UserManager.getUserEmail() == null
						? new Intent(getApplicationContext(), WelcomeActivity.class) 
						: new Intent(getApplicationContext(), MainTabsFragmentActivity.class);
				
				startActivity(mintent);
				finish();
				return;
			} else if (getIntent().getExtras().containsKey("payload")) {
				
				PointsNotificationPayload msg = 
						(PointsNotificationPayload)getIntent().getExtras().getSerializable("payload");
				
				Intent mintent = new Intent(getApplicationContext(), MainTabsFragmentActivity.class);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mintent.putExtra("payload", msg);
				startActivity(mintent);
				finish();
				return;
			}
			timer.start();
		} else if (PreferencesController.BooleanPreferences.IS_USER_SIGNED_IN.getValue(this)) {
			Intent intent = new Intent(mContext, MainTabsFragmentActivity.class);
			startActivity(intent);
			finish();
			return;
		} else {
			timer.start();
		}
		
		// Only the two timer routes reach this line; every other route returns before a layout is
		// set.
		setContentView(R.layout.splash_screen);
	}
	private native int isHardwareFloat();

	@Override
	protected void onDestroy() {
		// Cancelling keeps onFinish from opening the welcome screen after this activity is gone,
		// for example when the user leaves during the two seconds.
		timer.cancel();
		super.onDestroy();
	}

	private CountDownTimer timer = new CountDownTimer(SHOW_SPLASH_SCREEN_MILLIS, SHOW_SPLASH_SCREEN_MILLIS) {

		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			Intent homeIntent = new Intent(getApplicationContext(), WelcomeActivity.class);
			startActivity(homeIntent);
			SplashScreenActivity.this.finish();
		}
	};
	
	
}
