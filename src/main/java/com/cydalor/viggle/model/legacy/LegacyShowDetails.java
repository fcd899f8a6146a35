/*
 * Groups a show's legacy details by nesting a LegacyBroadcastData under "next_broadcast" and a
 * LegacyProgramData under "program_data", along with like data. Gson builds the nested objects,
 * and the setters allow manual assembly.
 */
package com.cydalor.viggle.model.legacy;

import com.cydalor.viggle.model.AModel;
import com.google.gson.annotations.SerializedName;

public class LegacyShowDetails extends AModel {
	private static final long serialVersionUID = -3852413062019192480L;
	@SerializedName("next_broadcast")
	LegacyBroadcastData broadcastData;
	/**
	 * The like flag is a raw string, not a boolean, and its values are not checked here.
	 */
	@SerializedName("is_liked")
	String isLiked;

	@SerializedName("num_likes")
	Integer numLikes;
	@SerializedName("program_data")
	LegacyProgramData programData;

	@SerializedName("show_id")
	String showId;

	public void setBroadcastData(final LegacyBroadcastData broadcastData) {
		this.broadcastData = broadcastData;
	}

	/**
	 * Assigns programData, which is serialized under the "program_data" key.
	 */
	public void setProgram(final LegacyProgramData programData) {
		this.programData = programData;
	}

	public void setIsLiked(final String isLiked) {
		this.isLiked = isLiked;
	}

	public void setNumLikes(final Integer numLikes) {
		this.numLikes = numLikes;
	}

	public void setShowId(final String showId) {
		this.showId = showId;
	}

}
