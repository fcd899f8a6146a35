package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's current check-in as the profile reports it: the program and the time the check-in
 * ends, in milliseconds since the epoch as text.
 */
public class LatestCheckinInfo extends AModel {

	private static final long serialVersionUID = -1163262478563702370L;

	@SerializedName("program_id")
	private String programId;

	@SerializedName("expiration_timestamp")
	private String expirationTimestamp;

	public String getProgramId() {
		return programId;
	}

	public String getExpirationTimestamp() {
		return expirationTimestamp;
	}
}
