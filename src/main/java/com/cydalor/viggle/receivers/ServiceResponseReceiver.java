/*
 * Receives a broadcast that carries a request id in the "EXTRA_REQUEST_ID" extra and hands that id
 * to the observer set through setTarget, which processes the matching response. Nothing happens
 * until a target is set.
 */
package com.cydalor.viggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydalor.viggle.asynctasks.ServiceResponseObserver;

/**
 * BroadCastReceiver for the intent broadcast posting response processing status once response have been processed.
 */
public class ServiceResponseReceiver extends BroadcastReceiver {

	/**
	 * Matches only broadcasts with this action.
	 */
	private final IntentFilter filter = new IntentFilter(
			"com.cydalor.viggle.intent.action.INTENT_BROADCAST_RESPONSEWRAPPER_AVAILABLE");

	private ServiceResponseObserver target = null;

	public void setTarget(ServiceResponseObserver target) {
		this.target = target;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String intentField = "EXTRA_REQUEST_ID";
		String responseId = intent.getExtras().getString(intentField);
		// Both checks must pass, so a broadcast without a target or without the id is dropped
		// silently.
		if (null != target)
			if (null != responseId) {
				target.processResponse(responseId);
			}
	}

}
