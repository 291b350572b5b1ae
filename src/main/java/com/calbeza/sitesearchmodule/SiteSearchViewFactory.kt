/*
 * Builds the site search views, each wired to the listener it is given. createSearchResults
 * returns a SearchBarView, and createSuggestions returns a SiteSearchUnavailableView that takes no
 * listener.
 */
package com.calbeza.sitesearchmodule

import android.content.Context

object SiteSearchViewFactory {
    fun createSearchBar(context: Context, delegate: SearchSelectionListener): SiteSearchView {
        return SiteSearchView(context, delegate)
    }

    fun createSearchResults(context: Context, delegate: SearchHeaderDelegate): SearchBarView {
        return SearchBarView(context, delegate)
    }

    fun createRecentSearches(context: Context, delegate: RecentSearchesDelegate): RecentSearchesView {
        return RecentSearchesView(context, delegate)
    }

    fun createSuggestions(context: Context): SiteSearchUnavailableView {
        return SiteSearchUnavailableView(context)
    }
}
