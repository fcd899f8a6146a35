/*
 * Gson parses the "results" array into SearchResult entries kept in array order.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The programs a search found.
 */
public class QueryResults extends AModel {

	private static final long serialVersionUID = -2749861030574906553L;

	@SerializedName("results")
	private List<SearchResult> results;

	/**
	 * Null when the response has no "results" key.
	 */
	public List<SearchResult> getResults() {
		return results;
	}
}
