/*
 * Serializable Gson model of one ad unit in a waterfall, mapping the JSON keys "unit_id" and
 * "name" to read-only fields that stay null when absent.
 */
package com.cydalor.viggle.model.perk.waterfall;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdDetails implements Serializable {

    private static final long serialVersionUID = 4459346001318708437L;
    @SerializedName( "unit_id" )
    private String mUnitId = null;

	@SerializedName( "name" )
	private String mName = null;

    public AdDetails() {
	}

	public String getName() {
		return mName;
	}

	public String getUnitId() {
		return mUnitId;
	}
}
