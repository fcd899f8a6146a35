/*
 * Read-only Gson mapping of a response that carries a high token, a low token and a user guid;
 * nothing here sets or checks them.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Register extends AModel {

	private static final long serialVersionUID = -7036289220123238059L;

	public static String TAG = "Register";

	@SerializedName("high_token")
	private String highToken;

	@SerializedName("low_token")
	private String lowToken;

	@SerializedName("user_guid")
	private String userGuid;

	public String getUserGuid() {
		return userGuid;
	}

	public String getLowToken() {
		return lowToken;
	}

	public String getHighToken() {
		return highToken;
	}

}
