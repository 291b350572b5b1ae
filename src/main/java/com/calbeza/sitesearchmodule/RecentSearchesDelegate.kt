/*
 * Extends search selection callbacks with a request to clear recent searches.
 */
package com.calbeza.sitesearchmodule

interface RecentSearchesDelegate : SearchSelectionListener {
    fun clearRecentSearches()
}
