package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.sitesearchmodule.SiteSearchTextField
import com.calbeza.sitesearchmodule.SiteSearchView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import com.calbeza.gen6.navigation.NavigationTab

/** The search tab shows the stand-in server's example searches; picking one loads that search's results page. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest : TabTest() {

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
}
