/*
 * Keeps recent search queries as suggestions under AUTHORITY, registered in the constructor before
 * the framework queries it.
 */
package net.ralrera.anbound.auxiliary;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "net.ralrera.anbound.auxiliary.SearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
