package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of check-ins, as the check-in history endpoints send it.
 */
public class CheckinHistories extends AModel {

	private static final long serialVersionUID = -8104738235620427390L;

	@SerializedName("checkin_histories")
	private List<CheckinHistory> checkinHistories;

	public List<CheckinHistory> getCheckinHistories() {
		return checkinHistories;
	}
}
