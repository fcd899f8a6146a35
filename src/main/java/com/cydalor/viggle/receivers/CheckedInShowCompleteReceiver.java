/*
 * Forwards any broadcast it receives to the shared show check-in controller, which tells its
 * listener the checked-in show is over, without reading the intent.
 */
package com.cydalor.viggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalor.viggle.controller.shows.ShowCheckinController;

public class CheckedInShowCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ShowCheckinController.INSTANCE.notifyListenerAboutCheckedInShowOver();
	}

}
