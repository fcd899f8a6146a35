/*
 * Gson-bound pair of a reward and its redemption record, the latter read from the inventory_item
 * key; either one is null when missing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Award extends AModel {

	private static final long serialVersionUID = 925230653964279833L;

	@SerializedName("inventory_item")
	RedemptionInfo redemptionInfo;
	
	@SerializedName("reward")
	Reward reward;

	public RedemptionInfo getRedemptionInfo() {
		return redemptionInfo;
	}

	public Reward getReward() {
		return reward;
	}
	
	
}
