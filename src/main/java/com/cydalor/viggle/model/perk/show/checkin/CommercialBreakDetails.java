/*
 * Gson model of a commercial-break response that pairs a check-in id with a count of ad units;
 * ad_units stays 0 when the key is missing.
 */
package com.cydalor.viggle.model.perk.show.checkin;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class CommercialBreakDetails extends Data {

	private static final long serialVersionUID = -7293437682092641688L;
	
	@SerializedName("checkin_id")
	private String mCheckinId;
	@SerializedName("ad_units")
	private long mAdUnits;
	
	public long getAdUnits() {
		return mAdUnits;
	}
	
	public String getCheckinId() {
		return mCheckinId;
	}

}
