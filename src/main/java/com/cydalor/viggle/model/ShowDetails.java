/*
 * Gathers the data for one show page as Gson reads it: ad info, bonus opportunities, next
 * broadcast, program data, subviews and likes. The is_dev and is_liked flags stay raw strings, so
 * callers compare the text themselves. numLikes is an Integer and reads null, not 0, when its key
 * is absent. Getters hand back the stored objects and lists without copying.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowDetails extends AModel {

	private static final long serialVersionUID = -3852413062019192480L;
	@SerializedName("ad_info")
	AdInfo adInfo;

	@SerializedName("bonus_opportunities")
	List<BonusOpportunities> bonusOpportunities;

	@SerializedName("next_broadcast")
	BroadcastData broadcastData;

	@SerializedName("is_dev")
	String isDev;

	@SerializedName("is_liked")
	String isLiked;

	@SerializedName("num_likes")
	Integer numLikes;

	@SerializedName("program_data")
	ProgramData programData;

	@SerializedName("show_id")
	String showId;

	@SerializedName("showpage_image_url")
	String showOverrideImage;

	@SerializedName("subviews")
	List<Subview> subviews;

	public List<BonusOpportunities> getBonusOpportunities() {
		return bonusOpportunities;
	}

	public BroadcastData getBroadcastData() {
		return broadcastData;
	}

	public ProgramData getProgramData() {
		return programData;
	}

	public List<Subview> getSubviews() {
		return subviews;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public Integer getNumLikes() {
		return numLikes;
	}

	public String getShowId() {
		return showId;
	}

	public String getShowOverrideImage() {
		return showOverrideImage;
	}

	public String getIsDev() {
		return isDev;
	}

}
