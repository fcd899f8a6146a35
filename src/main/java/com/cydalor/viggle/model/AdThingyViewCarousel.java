/*
 * Gson-bound display data for an ad shown in the carousel view: main image URL, sponsor image URL
 * and title, each null when its JSON key is absent; only getters are exposed.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class AdThingyViewCarousel extends AModel {

	private static final long serialVersionUID = 432931721316729878L;

	@SerializedName("image_url")
	private String imageURL;
	
	@SerializedName("sponsor_image_url")
	private String sponsorImageURL;
	
	@SerializedName("title")
	private String title;

	/**
	 * @return the imageURL
	 */
	public String getImageURL() {
		return imageURL;
	}

	/**
	 * @return the sponsorImageURL
	 */
	public String getSponsorImageURL() {
		return sponsorImageURL;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
}
