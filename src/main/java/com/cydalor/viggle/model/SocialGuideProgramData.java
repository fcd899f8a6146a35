/*
 * Collects a program's social guide data from JSON: title, program id (read from the tms_id key),
 * Twitter accounts, websites, sports info and hashtags. Every nested part is filled by Gson field
 * mapping, so SportsInfo here does not go through its own createFromJsonObject. A missing key
 * leaves its field null.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialGuideProgramData extends AModel {

	private static final long serialVersionUID = -4921741204207120571L;

	@SerializedName("title")
	String title;

	@SerializedName("twitter_accounts")
	SocialGuideTwitterAccounts accounts;

	@SerializedName("websites")
	SocialGuideWebsiteData websites;

	@SerializedName("sports_info")
	SportsInfo sportsInfo;
	
	@SerializedName("tms_id")
	String programId;

	@SerializedName("hashtags")
	List<String> hashTags;

	public SocialGuideProgramData() {
	}

	public String getProgramId() {
		return programId;
	}

	public SocialGuideTwitterAccounts getAccounts() {
		return accounts;
	}

	public SocialGuideWebsiteData getWebsites() {
		return websites;
	}

	public SportsInfo getSportsInfo() {
		return sportsInfo;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getHashTags() {
		return hashTags;
	}

}
