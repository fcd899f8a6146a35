/*
 * Serializable body for a TV check-in call, fixed once built: the final fields hold the episode
 * id, lineup id, an access-token literal and the detection type as lowercase text.
 */
package com.cydalor.viggle.model.perk.show.checkin;

import com.cydalor.viggle.request.perk.viggle.DetectionType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class TVCheckinRequest implements Serializable {
	
	private static final long serialVersionUID = 6065315804037062865L;

	@SerializedName("access_token")
	private final String mAccessToken;
	
	@SerializedName("tms_id")
	private final String mEpisodeId;

	@SerializedName("lineup_id")
	private final String mHeadendId;
	
	@SerializedName("detection_type")
	private final String mDetectionType;

	public TVCheckinRequest(String episodeId, String headendId, DetectionType detectType) {
		mAccessToken = "___perk___access___token___";
		mEpisodeId = episodeId;
		mHeadendId = headendId;
		// Locale.ENGLISH keeps the lowercasing independent of device locale, so a constant FOO_BAR
		// always becomes "foo_bar"; a null detectType throws here.
		mDetectionType = detectType.name().toLowerCase(Locale.ENGLISH);
	}	
}
