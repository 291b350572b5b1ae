/*
 * Coordinates the search screen: it forwards header, web-search, recent-search and selection
 * events to a single SearchCallback. The bar and default results views are built lazily, so the
 * first access creates them; the suggestion provider is built when the controller is.
 * clearRecentSearches, saveSearchTerm and resolveResultsView each load SiteSearchPreferences from
 * the in-memory cache, else from stored JSON, else as a new instance, and cache what they load. As
 * a result, changes made by one are seen by the others. resolveResultsView shows recent searches
 * when any are saved, or else the default view.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

class SearchController(
    private val context: Context,
    val delegate: SearchCallback
) : RecentSearchesDelegate, SearchSelectionListener, SearchHeaderDelegate, WebSearchListener {

    /**
     * Set by resolveResultsView, and reset through onReset in onDestroy.
     */
    private var activeView: SearchViewBase? = null

    private val defaultResultsViewLazy = lazy { SiteSearchViewFactory.createSearchBar(context, this) }

    private val searchBarViewLazy = lazy { SiteSearchViewFactory.createSearchResults(context, this) }

    private val getDefaultResultsView: SearchViewBase
        get() = defaultResultsViewLazy.value

    /**
     * Created eagerly at construction, unlike the two lazy views above.
     */
    private val sharedProvider = SiteSearchViewFactory.createSuggestions(context)

    private val searchBarView: SearchBarBase
        get() = searchBarViewLazy.value

    /**
     * This controller is registered with it in init; onDestroy asks it to refresh its config.
     */
    private val searchTermsTracker = SiteSearchConfig()

    init {
        searchTermsTracker.addDelegate(this)
    }

    /**
     * A cleared header maps to onClose, enabled web search to onOpen, and disabled web search to
     * onCancel.
     */
    override fun onSearchCleared() {
        delegate.onClose()
    }

    override fun onWebSearchEnabled() {
        delegate.onOpen()
    }

    override fun onWebSearchDisabled() {
        delegate.onCancel()
    }

    /**
     * Only forwards to the bar's submitSearch.
     */
    fun onSearchSubmittedHeight(height: Number) {
        searchBarView.submitSearch()
    }

    /**
     * The callback hears of the choice first; then the bar shows the chosen term and its keyboard
     * is hidden.
     */
    override fun onSearchSelected(search: String) {
        delegate.onSearchChanged(search)
        searchBarView.setInputBarText(search)
        searchBarView.cancelInput()
    }

    override fun onSearchRequested(text: String) {
        delegate.onSearchSubmitted(text)
    }

    override fun clearRecentSearches() {
        // cached preferences, else the stored JSON, else a fresh instance
        val key = SiteSearchPreferences::class.simpleName
        val preferences: SiteSearchPreferences
        if (key == null) {
            preferences = SiteSearchPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                preferences = cached as SiteSearchPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                preferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<SiteSearchPreferences>(json, object : TypeToken<SiteSearchPreferences>() {}.type) as SiteSearchPreferences
                    } catch (e: Exception) {
                        SiteSearchPreferences::class.constructors.first().call()
                    }
                } else {
                    SiteSearchPreferences::class.constructors.first().call()
                }
                // Caching means later calls get this same object, so changes to its searches list
                // are seen by every method here.
                UserPreferences.additionalPrefs[key] = preferences
            }
        }
        // Replaces the list on the cached object and then tells the callback that searches were
        // cleared.
        preferences.searches = mutableListOf()
        delegate.onClear()
    }

    fun saveSearchTerm() {
        // cached preferences, else the stored JSON, else a fresh instance
        val key = SiteSearchPreferences::class.simpleName
        val preferences: SiteSearchPreferences
        if (key == null) {
            preferences = SiteSearchPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                preferences = cached as SiteSearchPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                preferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<SiteSearchPreferences>(json, object : TypeToken<SiteSearchPreferences>() {}.type) as SiteSearchPreferences
                    } catch (e: Exception) {
                        SiteSearchPreferences::class.constructors.first().call()
                    }
                } else {
                    SiteSearchPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[key] = preferences
            }
        }
        // Saves the bar's current text, which is an empty string when the field holds none.
        preferences.addSearch(searchBarView.getSearchBarText())
    }

    fun refreshSearchView() {
        searchBarView.refreshInput()
    }

    fun resolveResultsView(): SearchViewBase? {
        // cached preferences, else the stored JSON, else a fresh instance
        val key = SiteSearchPreferences::class.simpleName
        val preferences: SiteSearchPreferences
        if (key == null) {
            preferences = SiteSearchPreferences::class.constructors.first().call()
        } else {
            val cached = UserPreferences.additionalPrefs[key]
            if (cached != null) {
                preferences = cached as SiteSearchPreferences
            } else {
                val json = UserPreferences.userPreferences?.getString(key, null)
                preferences = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<SiteSearchPreferences>(json, object : TypeToken<SiteSearchPreferences>() {}.type) as SiteSearchPreferences
                    } catch (e: Exception) {
                        SiteSearchPreferences::class.constructors.first().call()
                    }
                } else {
                    SiteSearchPreferences::class.constructors.first().call()
                }
                UserPreferences.additionalPrefs[key] = preferences
            }
        }

        // Builds a new recent-searches view on each call while searches exist; the default view is
        // created once and reused.
        if (preferences.searches.isNotEmpty()) {
            activeView = SiteSearchViewFactory.createRecentSearches(context, this)
        } else {
            activeView = this.getDefaultResultsView
        }

        // Replaced on every call, so whichever view is active hides the keyboard when tapped.
        activeView?.tapHandler = {
            onCancelTapped()
        }

        return activeView
    }

    /**
     * The active view is reset before the config is refreshed; if no view was ever resolved, only
     * the refresh runs.
     */
    fun onDestroy() {
        activeView?.onReset()
        searchTermsTracker.refreshConfig()
    }

    fun resetSearchBar() {
        searchBarView.clearSearchText()
    }

    fun getSearchBarView(): ComponentView {
        return searchBarView
    }

    fun getSharedProvider(): ComponentView {
        return sharedProvider
    }

    private fun onCancelTapped() {
        searchBarView.cancelInput()
    }
}
