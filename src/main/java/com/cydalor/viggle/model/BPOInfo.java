/*
 * Gson-bound contents of an ad's bpo_info object: a guid, an Integer amount that stays null rather
 * than 0 when absent, and a point display string.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class BPOInfo extends AModel {

	private static final long serialVersionUID = -4451483614138690942L;

	@SerializedName("bpo_guid")
	String guid;
	
	@SerializedName("bpo_amount")
	Integer amount;
	
	@SerializedName("point_string")
	String pointString;

	public String getGuid() {
		return guid;
	}

	public Integer getAmount() {
		return amount;
	}

	public String getPointString() {
		return pointString;
	}

	
	
}
