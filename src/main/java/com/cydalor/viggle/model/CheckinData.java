package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The check-in that a matched fingerprint stands for. It is sent back as the selection of the
 * check-in, so its fields keep the server's names.
 */
public class CheckinData extends AModel {

	private static final long serialVersionUID = 1620437723066584471L;

	@SerializedName("program_id")
	private String programId;

	public String getProgramId() {
		return programId;
	}
}
