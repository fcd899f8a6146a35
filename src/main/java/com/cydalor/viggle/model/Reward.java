/*
 * Gson-mapped catalog reward: id, images, point cost, titles and text, fulfillment templates,
 * terms, limits and flags. Flags and numbers are boxed, so absent keys are null, and unboxing them
 * needs a null check. Position is the only field with a setter, so it can be changed after
 * parsing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Reward extends AModel {


	private static final long serialVersionUID = -5300701623258713227L;

	/**
	 * The numeric "id" key is stored under the name guid.
	 */
	@SerializedName("id")
	Integer guid;

	@SerializedName("listing_image")
	String listingImageURL;

	@SerializedName("detail_image")
	String detailImageURL;
	
	@SerializedName("dotd_image")
	String dotdImageURL;

	@SerializedName("thumbnail_image_url")
	String thumbnailImageUrl;

	@SerializedName("points")
	Integer points;

	/**
	 * Titles come from the "external_title_1" and "external_title_2" keys, and the description
	 * from "display_text".
	 */
	@SerializedName("external_title_1")
	String title;

	@SerializedName("external_title_2")
	String subtitle;

	@SerializedName("display_text")
	String description;

	/**
	 * Null when the key is absent, so callers must check before treating it as a boolean.
	 */
	@SerializedName("is_featured")
	Boolean isFeatured;

	@SerializedName("html_fulfillment_template")
	String htmlFulFillmentTemplate;

	@SerializedName("web_fulfillment_template")
	String webFullFillmentTemplate;

	@SerializedName("rendered_template")
	String renderedTemplate;

	@SerializedName("terms_and_conditions")
	String termsAndConditions;

	@SerializedName("position")
	Integer position;
	
	@SerializedName("deal_limit_msg")
	String dealLimitMsg;
	
	@SerializedName("redemption_details_url")
	String redemptionDetailsUrl;

	@SerializedName("is_physical")
	Boolean isPhysical;
	
	public String getDealLimitMsg() {
		return dealLimitMsg;
	}

	public String getRedemptionDetailsUrl() {
		return redemptionDetailsUrl;
	}

	public Integer getGuid() {
		return guid;
	}

	public Integer getPoints() {
		return points;
	}

	public String getDotdImageURL() {
		return dotdImageURL;
	}

	/**
	 * Trims surrounding whitespace, e.g. " a.png\n" gives "a.png". Because trim is called
	 * directly, "listing_image" must have been present and non-null.
	 */
	public String getListingImageURL() {	
		return listingImageURL.trim();
	}

	public String getDetailImageURL() {
		return detailImageURL;
	}
	 
	public String getTitle() {
	    return title;
	}

	public String getSubtitle() {
	    return subtitle;
	}
	  
	public String getDescription() {
	    return this.description;
	  }

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public Boolean getIsFeatured() {
		return isFeatured;
	}

	public String getTermsAndConditions() {
	    return termsAndConditions;
	}

	public String getWebFullFillmentTemplate() {
		return this.webFullFillmentTemplate;
	}

	public String getRenderedTemplate() {
		return this.renderedTemplate;
	}

	public String getHtmlFulFillmentTemplate() {
		return htmlFulFillmentTemplate;
	}

	public Integer getPosition() {
		return position;
	}

	/**
	 * The only mutator, which lets the position from the server be overridden after parsing.
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}
	
	public Boolean getIsPhysical() 	{
		return isPhysical;
	}
}
