/*
 * Shows a reminder dialog or a points dialog on the given activity when a broadcast with the
 * reminder-modal action arrives while that activity is resumed. The listener passes each payload
 * to the matching dialog. The receiver is built in onCreate, registered in onResume, unregistered
 * in onPause and dropped in onDestroy, so onCreate must run before onResume.
 */
package com.cydalor.viggle;

import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cydalor.viggle.dialogs.PointsDialog;
import com.cydalor.viggle.dialogs.ReminderAlertDialog;
import com.cydalor.viggle.interfaces.LifecycleListener;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.receivers.ModalReceiver;

public class ModalLifecycle extends LifecycleListener {
	
	private final IntentFilter filter = new IntentFilter("com.cydalor.viggle.intent.action.INTENT_SHOW_REMINDER_MODAL");
	ModalReceiver receiver; 
	private FragmentActivity activity;
	
	public ModalLifecycle(FragmentActivity activity) {
		this.activity = activity;
	}

	ModalReceiver.ModalListener listener = new ModalReceiver.ModalListener() {

		@Override
		public void onDisplayReminderModal(BroadcastData data) {
			FragmentManager fm = activity.getSupportFragmentManager();
			ReminderAlertDialog alert = ReminderAlertDialog.newInstance();
			alert.setBroadcastData(data);
			alert.show(fm, "ReminderAlertDialog-TAG");
		}

		@Override
		public void onDisplayPointsModal(PointsNotificationPayload data) {
			//web view activities don't show points modals
			if(data == null || activity instanceof VADWebView || activity instanceof VAppWebView) {
				return;
			}
			
			FragmentManager fm = activity.getSupportFragmentManager();
			PointsDialog dialog = PointsDialog.newInstance();
			dialog.setPayload(data);
			dialog.show(fm, "PointsNotificationPayload_TAG");
		}
	}; 

	@Override
	public void onCreate() {
		receiver = new ModalReceiver();
		receiver.setTarget(listener);
	}

	@Override
	public void onResume() {
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so broadcasts are handled
		// only while the activity is in the foreground.
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		// Clearing both fields means onResume would register a null receiver unless onCreate runs
		// again first.
		listener = null;
		receiver = null;
	}
}
