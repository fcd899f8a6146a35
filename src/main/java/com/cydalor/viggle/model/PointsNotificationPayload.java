/*
 * Gson-mapped payload of a points notification, whose JSON uses single-letter keys. The action
 * code in "a" is compared with the action-type constants. Points, message, subtitle and title
 * arrive as strings. All fields except the nested "aps" object also have setters, so a payload can
 * be built or changed in code.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class PointsNotificationPayload extends AModel {

	private static final long serialVersionUID = -8018740950936729493L;
	
	/**
	 * Action codes that the "a" field is matched against: bonus, signup and general.
	 */
	public static String ACTION_TYPE_BONUS = "B";
	
	public static String ACTION_TYPE_SIGNUP = "S";
	
	public static String ACTION_TYPE_GENERAL = "G";

	@SerializedName("a")
	String action;
	
	/**
	 * Point count as text; it is not parsed into a number here.
	 */
	@SerializedName("p")
	String pointsReceived;
	
	@SerializedName("m")
	String message;
	
	@SerializedName("s")
	String subTitleText;

	@SerializedName("t")
	String modalTitle;
	
	/**
	 * Nested object mapped from the "aps" key; it can be read but not set.
	 */
	@SerializedName("aps")
	PointsNotificationAPS aps;
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPointsReceived() {
		return pointsReceived;
	}

	public void setPointsReceived(String pointsReceived) {
		this.pointsReceived = pointsReceived;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubTitleText() {
		return subTitleText;
	}

	public void setSubTitleText(String subTitleText) {
		this.subTitleText = subTitleText;
	}

	public String getModalTitle() {
		return modalTitle;
	}

	public void setModalTitle(String modalTitle) {
		this.modalTitle = modalTitle;
	}

	public PointsNotificationAPS getAps() {
		return aps;
	}

}
