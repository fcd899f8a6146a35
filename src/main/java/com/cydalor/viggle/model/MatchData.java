/*
 * Wraps the "checkin_data" object that Gson parses into a CheckinData for this match.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One match of an identify request.
 */
public class MatchData extends AModel {

	private static final long serialVersionUID = -4361987032271551032L;

	@SerializedName("checkin_data")
	private CheckinData checkinData;

	/**
	 * Null when the key is absent.
	 */
	public CheckinData getCheckinData() {
		return checkinData;
	}
}
