/*
 * Gson-mapped record of a single redemption: its id, code, date, transaction and user ids, reward
 * id and amount. Ids and the amount are boxed Integers, so they are null when their keys are
 * absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class RedemptionInfo extends AModel {

	private static final long serialVersionUID = -9157489604435224052L;
	
	@SerializedName("id")
	Integer redemptionID;
	
	@SerializedName("redemption_code")
	String redemptionCode;
	
	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	@SerializedName("redemption_date")
	String redemptionDateRaw;
	
	@SerializedName("redemption_tx_guid")
	String redemptionTXGuid;
	
	@SerializedName("redeemed_by_guid")
	String redeemedByGuid;
	
	/**
	 * Links this record to a Reward through its id.
	 */
	@SerializedName("reward_id")
	Integer rewardID;

	@SerializedName("redemption_amount")
	Integer redemptionAmount;
	
	public Integer getRedemptionID() {
		return redemptionID;
	}

	public String getRedemptionCode() {
		return redemptionCode;
	}

	public String getRedemptionDateRaw() {
		return redemptionDateRaw;
	}

	public String getRedemptionTXGuid() {
		return redemptionTXGuid;
	}

	public String getRedeemedByGuid() {
		return redeemedByGuid;
	}

	public Integer getRewardID() {
		return rewardID;
	}

	public Integer getRedemptionAmount() {
		return redemptionAmount;
	}
}
