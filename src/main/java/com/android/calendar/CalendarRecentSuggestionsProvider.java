/*
 * Stores recent calendar search queries. setupSuggestions runs before super.onCreate, so the
 * authority and the query-only mode are set when the provider starts.
 */
package com.android.calendar;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries under the authority that Utils.getSearchAuthority names.
 */
public class CalendarRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    @Override
    public boolean onCreate() {
        setupSuggestions(Utils.getSearchAuthority(getContext()), DATABASE_MODE_QUERIES);
        return super.onCreate();
    }
}
