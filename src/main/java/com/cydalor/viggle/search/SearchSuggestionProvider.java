/*
 * Offers recent search queries as suggestions by registering its authority and query-only mode in
 * the constructor.
 */
package com.cydalor.viggle.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.cydalor.viggle.search.SearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
