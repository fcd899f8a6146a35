/*
 * Gson-bound image URL, sponsor image URL and title for an ad's slider view; the fields are
 * package-visible and stay null when their keys are missing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class AdThingyViewSlider extends AModel {

	private static final long serialVersionUID = -7831494077554125224L;

	@SerializedName("image_url")
	String imageURL;
	
	@SerializedName("sponsor_image_url")
	String sponsorImageURL;
	
	@SerializedName("title")
	String title;

	public String getImageURL() {
		return imageURL;
	}

	public String getSponsorImageURL() {
		return sponsorImageURL;
	}

	public String getTitle() {
		return title;
	}
	
}
