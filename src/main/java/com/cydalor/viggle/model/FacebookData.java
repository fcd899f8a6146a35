package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook profile data of a user.
 */
public class FacebookData extends AModel {

	private static final long serialVersionUID = 7630913813412253371L;

	@SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}
}
