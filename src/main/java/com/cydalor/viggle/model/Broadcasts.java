/*
 * Gson wrapper for the broadcasts array; the list is null, not empty, when the key is missing.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Broadcasts extends AModel {

	private static final long serialVersionUID = 3505509157074838319L;

	@SerializedName("broadcasts") 
	List<BroadcastData> broadcasts;

	public List<BroadcastData> getBroadcasts() {
		return broadcasts;
	}

	
	
}
