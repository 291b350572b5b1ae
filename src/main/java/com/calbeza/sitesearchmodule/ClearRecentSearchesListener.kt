/*
 * Callback that RecentSearchesHeader invokes when its clear label is tapped.
 */
package com.calbeza.sitesearchmodule

interface ClearRecentSearchesListener {
    fun onClearRequested()
}
