/*
 * Gson model of one show the user has checked into, read from the keys named in its annotations;
 * getCheckinTime turns the stored check-in text into a Date through DateTimeUtil, and the other
 * getters return the raw strings.
 */
package com.cydalor.viggle.model.perk.show.checkin;

import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CheckedInShow implements Serializable {
	
	private static final long serialVersionUID = 857837281692199111L;
	
	@SerializedName("id")
	private String mEpisodeId;
	@SerializedName("checkin_date")
	private String mCheckinTime;
	@SerializedName("title")
	private String mShowTitle;
	@SerializedName("episode_title")
	private String mEpisodeTitle;
	@SerializedName("image_url")
	private String mShowImageUrl;
	
	
	/**
	 * The string is parsed again on every call; nothing is cached.
	 */
	public Date getCheckinTime() {
		return DateTimeUtil.parseDate(DateTimeUtil.DateFormat.FULL_DATE_FULL_TIME, mCheckinTime, true);
	}
	
	public String getEpisodeId() {
		return mEpisodeId;
	}
	
	
	public String getEpisodeTitle() {
		return mEpisodeTitle;
	}
	
	public String getShowTitle() {
		return mShowTitle;
	}
	
	public String getShowImageUrl() {
		return mShowImageUrl;
	}

}
