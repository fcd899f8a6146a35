/*
 * Holds a points notification as Gson maps it from the short JSON keys "aps", "p", "m", "s" and
 * "t", added to whatever the base payload carries. The string fields start as empty strings, so a
 * key missing from the JSON leaves "" rather than null. aps has no default, so it stays null when
 * absent.
 */
package com.cydalor.viggle.receivers;

import com.cydalor.viggle.model.PointsNotificationAPS;
import com.google.gson.annotations.SerializedName;

/**
 * Mapped POJO for Points Notification payload.
 */
public class PointsNotificationPayload extends GenericNotificationPayload {

	@SerializedName("aps")
	PointsNotificationAPS aps;

	/**
	 * Points arrive as text under "p", so a caller needing a number has to parse this string.
	 */
	@SerializedName(value = "p")
	String pointsReceived = "";

	@SerializedName(value = "m")
	String message = "";

	@SerializedName(value = "s")
	String subTitleText = "";

	@SerializedName(value = "t")
	String modalTitle = "";

	/**
	 * This field has no annotation or setter here, so unless the base class or the Gson setup
	 * fills it, getImageUrl returns the initial "".
	 */
	private String imageUrl = "";

	private static final long serialVersionUID = -8018740950936729493L;

	public PointsNotificationPayload() {
		super();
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

	public void setModalTitle(String modalTitle) {
		this.modalTitle = modalTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public PointsNotificationAPS getAps() {
		return aps;
	}

	/**
	 * Appends this payload's fields, each after a tab, to the base class text so a whole payload
	 * logs on one line.
	 */
	@Override
	public String toString() {
		String superString = super.toString();
		String toString = superString;
		toString +=
				"\tPoints received: " + pointsReceived + "\tMessage: " + message + "\tSub title text: " + subTitleText + "\tModal title: " + modalTitle + "\taps: "
						+ aps;
		return toString;
	}




}
