package com.cydalor.viggle.receivers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Mapped POJO for the part that every notification payload shares: the action that tells what the
 * notification is about ("a"). Serializable, so a payload can travel in an intent or a bundle.
 */
public class GenericNotificationPayload implements Serializable {

	private static final long serialVersionUID = 4012593187710349170L;

	@SerializedName(value = "a")
	String action = "";

	public GenericNotificationPayload() {
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "Action: " + action;
	}
}
