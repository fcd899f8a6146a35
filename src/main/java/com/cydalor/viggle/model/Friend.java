package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Viggle user who is a friend of the user on a social network.
 */
public class Friend extends AModel {

	private static final long serialVersionUID = -2506713598016585713L;

	@SerializedName("user_guid")
	private String userGuid;

	@SerializedName("display_name")
	private String displayName;

	@SerializedName("profile_photo")
	private String profilePhoto;

	@SerializedName("social_data")
	private SocialData socialData;

	public String getUserGuid() {
		return userGuid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}

	public SocialData getSocialData() {
		return socialData;
	}
}
