/*
 * Gson wrapper whose "programs" array holds trending shows as ShowDetails; getTrendingShows
 * returns that list, or null when the key is absent.
 */
package com.cydalor.viggle.model.perk.show.trending;

import com.cydalor.viggle.model.perk.show.ShowDetails;
import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class TrendingShows extends Data {

	private static final long serialVersionUID = 5367572321502056052L;
	
	@SerializedName("programs")
	private List<ShowDetails> mTrendingShows;
	
	public List<ShowDetails> getTrendingShows() {
		return mTrendingShows;
	}

}
