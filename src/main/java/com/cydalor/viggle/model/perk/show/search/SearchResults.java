/*
 * Gson wrapper whose "programs" array holds search results; getSearchResults returns that list, or
 * null when the key is absent.
 */
package com.cydalor.viggle.model.perk.show.search;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class SearchResults extends Data {

	private static final long serialVersionUID = -1514879513064844840L;

	@SerializedName("programs")
	private List<SearchResult> mSearchResults;

	public List<SearchResult> getSearchResults() {
		return mSearchResults;
	}

}
