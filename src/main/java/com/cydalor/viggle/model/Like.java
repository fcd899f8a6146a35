/*
 * Gson maps a like's "program_id" key into the one field this model keeps.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * A show that a user likes.
 */
public class Like extends AModel {

	private static final long serialVersionUID = -7707453405335830917L;

	@SerializedName("program_id")
	private String programId;

	/**
	 * Null when absent.
	 */
	public String getProgramId() {
		return programId;
	}
}
