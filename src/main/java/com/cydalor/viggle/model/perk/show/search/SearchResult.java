package com.cydalor.viggle.model.perk.show.search;

import android.text.TextUtils;

import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = -8384668699494231139L;
	
	@SerializedName("id")
	private String mEpisodeId;
	@SerializedName("title")
	private String mShowTitle;
	@SerializedName("episode_title")
	private String mEpisodeTitle;
	@SerializedName("next_broadcast")
	private BroadcastDetails mNextBroadcast;
	
	public String getEpisodeId() {
		return mEpisodeId;
	}
	
	/**
	 * This returns null when there is no next broadcast, so callers must handle a missing network.
	 */
	public Network getNetworkDetails() {
		Network networkDetails = null;
		if (mNextBroadcast != null) {
			networkDetails = mNextBroadcast.getNetworkDetails();
		}
		return networkDetails;
	}
	
	/**
	 * When one title is empty the other is returned, and that one may itself be empty or null.
	 * When both are present they are joined as on the bonus show cards, e.g. "News: Part 1".
	 */
	public String getShowName() {
		boolean isShowTitleEmpty = TextUtils.isEmpty(mShowTitle);
		boolean isEpisodeTitleEmpty = TextUtils.isEmpty(mEpisodeTitle);
		if (isShowTitleEmpty || isEpisodeTitleEmpty) {
			return isShowTitleEmpty ? mEpisodeTitle : mShowTitle; 
		}
		else {
			return mShowTitle + ": " + mEpisodeTitle;
		}
		
	}
	
}
