/*
 * Gson wrapper for a response whose "programs" array holds the checked-in shows; getShows returns
 * that list, or null when the key is absent.
 */
package com.cydalor.viggle.model.perk.show.checkin;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class CheckedInShows extends Data {
	
	private static final long serialVersionUID = 6053971540506945925L;
	
	@SerializedName("programs")
	private List<CheckedInShow> mShows;
	
	public List<CheckedInShow> getShows() {
		return mShows;
	}

}
