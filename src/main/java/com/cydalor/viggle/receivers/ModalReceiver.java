package com.cydalor.viggle.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.PointsNotificationPayload;

import java.io.Serializable;

/**
 * Receives the INTENT_SHOW_REMINDER_MODAL broadcast and hands its "payload" extra to the target: a
 * PointsNotificationPayload asks for the points modal, a BroadcastData for the reminder modal.
 */
public class ModalReceiver extends BroadcastReceiver {

	private static final String EXTRA_KEY_PAYLOAD = "payload";

	private ModalListener target;

	public void setTarget(ModalListener target) {
		this.target = target;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (target == null) {
			return;
		}

		Serializable payload = intent.getSerializableExtra(EXTRA_KEY_PAYLOAD);
		if (payload instanceof PointsNotificationPayload) {
			target.onDisplayPointsModal((PointsNotificationPayload) payload);
		} else if (payload instanceof BroadcastData) {
			target.onDisplayReminderModal((BroadcastData) payload);
		}
	}

	public interface ModalListener {
		void onDisplayReminderModal(BroadcastData data);

		void onDisplayPointsModal(PointsNotificationPayload data);
	}
}
