/*
 * Immutable Gson body for a keyword search that pages results by limit and offset and carries the
 * same access-token literal as the check-in request.
 */
package com.cydalor.viggle.model.perk.show.search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchRequest implements Serializable {
	
	private static final long serialVersionUID = -2789291315980552612L;
	
	@SerializedName("access_token")
    private final String mAccessToken;
	
	@SerializedName("keyword")
    private final String mKeyword;
	
	@SerializedName("limit")
    private final int mLimit;
	
	@SerializedName("offset")
    private final int mOffset;
	
	/**
	 * Limit and offset are stored as given, with no check against zero or negative values.
	 */
	public SearchRequest(String keyword, int limit, int offset) {
		mAccessToken = "___perk___access___token___";
		mKeyword = keyword;
		mLimit = limit;
		mOffset = offset;
	}

}
