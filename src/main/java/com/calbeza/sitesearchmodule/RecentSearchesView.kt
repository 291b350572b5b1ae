/*
 * Shows the stored recent searches as a results list under a header whose clear action is passed
 * on to the delegate. On first attach it gets a SiteSearchPreferences object in one of three ways:
 * from an in-memory map keyed by the class's simple name, by parsing JSON saved in user
 * preferences, or as a new instance. It caches that object, sets its searches as the list's
 * contents, and populates the list after the base attach.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

class RecentSearchesView(context: Context, private val recentSearchesDelegate: RecentSearchesDelegate) : SearchResultsView(context, recentSearchesDelegate), ClearRecentSearchesListener {

    override fun onFirstAttach() {
        val preferencesClass = SiteSearchPreferences::class
        val key = preferencesClass.simpleName
        val cache: SiteSearchPreferences
        if (key == null) {
            // With no key there is nothing to look up or cache under, so a new default instance is
            // used.
            cache = preferencesClass.constructors.first().call()
        } else {
            // Loaded preferences are kept in memory so the JSON is only parsed once
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                cache = cached as SiteSearchPreferences
            } else {
                val siteSearchResultsCacheJson = UserPreferences.userPreferences?.getString(key, null)
                cache = if (siteSearchResultsCacheJson != null){
                    try {
                        JsonUtil.fromStringWithType<SiteSearchPreferences>(siteSearchResultsCacheJson, object : TypeToken<SiteSearchPreferences>() {}.type)
                    }
                    catch (e: Exception){
                        // JSON that fails to parse is replaced by a new default instance instead
                        // of failing the attach.
                        preferencesClass.constructors.first().call()
                    }
                }
                else{
                    preferencesClass.constructors.first().call()
                }
                // Defaults are cached as well, so a missing or unreadable entry is not read again
                // on later attaches.
                UserPreferences.additionalPrefs[key] = cache
            }
        }
        searchResults = cache.searches
        heading = RecentSearchesHeader(context, this)
        super.onFirstAttach()

        // Runs only after the base attach, using the searches and heading assigned above.
        populateResults()
    }

    /**
     * The header is given this view as its clear listener. Clearing the searches is left to the
     * delegate.
     */
    override fun onClearRequested() {
        recentSearchesDelegate.clearRecentSearches()
    }
}
