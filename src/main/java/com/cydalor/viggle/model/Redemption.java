/*
 * Unwraps the object under the "redemption" key into a RedeemedReward.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Redemption extends AModel {

	private static final long serialVersionUID = -8906906207872892755L;
	
	@SerializedName("redemption")
	RedeemedReward redeemedReward;

	public RedeemedReward getRedeemedReward() {
		return redeemedReward;
	}
	
	

}
