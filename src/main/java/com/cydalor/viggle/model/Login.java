package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a sign-in; the share token lets the app post to the user's social networks.
 */
public class Login extends AModel {

	private static final long serialVersionUID = 2336052811826232005L;

	@SerializedName("share_token")
	private String shareToken;

	public String getShareToken() {
		return shareToken;
	}
}
