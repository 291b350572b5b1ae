package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.sitesearchmodule.SiteSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.findInTree
import testsupport.idleMainUntil

/** The search tab shows the stand-in server's example searches; picking one loads that search's results page. */
@RunWith(RobolectricTestRunner::class)
class SearchTabTest {

    @Test
    fun aSearchPickedOnTheSearchTabLoadsItsResultsPage() = withProgramOnTab(NavigationTab.SEARCH) { root ->
        idleMainUntil { findInTree<SiteSearchView>(root)?.searchResults?.isNotEmpty() == true }
        val examples = findInTree<SiteSearchView>(root)!!
        assertTrue(examples.searchResults.toString(), examples.searchResults.contains("Tennis"))

        examples.onResultSelected("Tennis")
        idleMainUntil { false == findInTree<SiteSearchCard>(root)?.webView?.currentURL?.endsWith("#/AX/") }
        assertEquals("http://localhost:${GlobalState.store.port}/#/AX/K%5ETennis/", findInTree<SiteSearchCard>(root)!!.webView.currentURL)
    }
}
