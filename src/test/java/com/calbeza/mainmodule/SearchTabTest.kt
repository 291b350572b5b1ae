package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sitesearchmodule.RecentSearchesView
import com.calbeza.sitesearchmodule.SearchBarView
import com.calbeza.sitesearchmodule.SiteSearchPreferences
import com.calbeza.sitesearchmodule.SiteSearchTextField
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sitesearchmodule.SiteSearchView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.postFromPage
import com.calbeza.gen6.navigation.NavigationTab

/** The search tab shows the stand-in server's example searches; picking one loads that search's results page; searches whose results were opened are listed as recent. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest : TabTest() {

    /** No recent searches, as in a new process (the app's preference cache outlives a test in this JVM). */
    @Before
    fun noRecentSearches() {
        UserPreferences.additionalPrefs.remove(SiteSearchPreferences::class.simpleName)
    }

    @Test
    fun aSearchPickedOnTheSearchTabLoadsItsResultsPage() {
        val tab = showTab<SiteSearchCard>(NavigationTab.SEARCH)
        idleMainUntil { findInTree<SiteSearchView>(tab)?.searchResults?.isNotEmpty() == true }
        val examples = findInTree<SiteSearchView>(tab)!!
        assertTrue(examples.searchResults.toString(), examples.searchResults.contains("Tennis"))

        examples.onResultSelected("Tennis")
        assertEquals("http://localhost:${GlobalState.store.port}/#/AX/K%5ETennis/", shadowOf(tab.webView.webview).lastLoadedUrl)
    }

    @Test
    fun theSearchTabTappedAgainFocusesTheSearchField() {
        val tab = showTab<SiteSearchCard>(NavigationTab.SEARCH)
        val main = findInTree<MainModule>(tab.rootView)!!
        idleMainUntil { findInTree<SiteSearchTextField>(tab) != null }
        // the keyboard put away
        val field = findInTree<SiteSearchTextField>(tab)!!.apply { hideKeyboard() }
        assertFalse(field.textField.hasFocus())

        // search tapped on the tab bar while it shows, its page at the top
        main.onTabChangedFromBack(NavigationTab.SEARCH, false)
        assertTrue(field.textField.hasFocus())
    }

    @Test
    fun twoSearchesWhoseResultsWereOpenedAreListedAsRecentSearches() {
        val tab = showTab<SiteSearchCard>(NavigationTab.SEARCH)
        val page = tab.webView.webview
        idleMainUntil { findInTree<SiteSearchTextField>(tab) != null }
        for (term in listOf("rovers", "tennis")) {
            // the web view reports the page it has loaded: the search bar shows over it
            shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
            assertTrue(findInTree<SearchBarView>(tab)!!.visible)
            findInTree<SiteSearchTextField>(tab)!!.textField.setText(term)
            // its results page has rendered: the results show in place of the examples
            postFromPage(tab.webView, JsMessageType.PageRenderEnd.getMessageName(), "")
            idleMainUntil { findInTree<SiteSearchView>(tab) == null }
            // a result opened on the results page, whose address the web view reports
            shadowOf(page).webViewClient.onPageFinished(page, "http://localhost:${GlobalState.store.port}/#/AX/K%5E$term/+OC;IT=OV9;")
            idleMainUntil { tab.topCard != null }
            // back from the result
            (tab.context as MainActivity).onBackPressedDispatcher.onBackPressed()
            idleMainUntil { tab.topCard == null }
        }

        // the search field emptied: the recent searches show, newest first
        findInTree<SiteSearchTextField>(tab)!!.textField.setText("")
        idleMainUntil { findInTree<RecentSearchesView>(tab) != null }
        assertEquals(listOf("tennis", "rovers"), findInTree<RecentSearchesView>(tab)?.searchResults)
    }
}
