/*
 * Pairs the inventory record mapped from "inventory_item" with the Reward that was redeemed.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class RedeemedReward extends AModel {

	private static final long serialVersionUID = 8741884951398246415L;
	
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
