/*
 * Keeps a program's YouTube, official and Facebook links as plain strings, mapped from the JSON
 * keys youtube, official and facebook; each is null when its key is absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class SocialGuideWebsiteData extends AModel {

	private static final long serialVersionUID = 2118493030588224387L;

	@SerializedName("youtube")
	String youtubeUrl;

	@SerializedName("official")
	String officialUrl;

	@SerializedName("facebook")
	String facebookUrl;

	public SocialGuideWebsiteData() {
	}

	public String getYoutubeUrl() {
		return youtubeUrl;
	}

	public String getOfficialUrl() {
		return officialUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}
}
