package com.calbeza.mainmodule

import android.os.Looper
import android.view.KeyEvent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sitesearchmodule.CrossIcon
import com.calbeza.sitesearchmodule.RecentSearchesHeader
import com.calbeza.sitesearchmodule.RecentSearchesView
import com.calbeza.sitesearchmodule.SearchResultView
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
import org.robolectric.annotation.GraphicsMode
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.postFromPage
import testsupport.touch
import com.calbeza.gen6.navigation.NavigationTab
import java.time.Duration

/** The search tab shows the stand-in server's example searches; picking one loads that search's results page; searches whose results were opened are listed as recent, a row searching again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them (the recent searches' heading)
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
        val (main, _, field) = searchTabWithTheKeyboardAway()
        assertFalse(field.textField.hasFocus())

        // search tapped on the tab bar while it shows, its page at the top
        main.onTabChangedFromBack(NavigationTab.SEARCH, false)
        assertTrue(field.textField.hasFocus())
    }

    @Test
    fun theSearchTabTappedAgainWithItsPageScrolledDownTakesThePageBackToTheTop() {
        val (main, tab, field) = searchTabWithTheKeyboardAway()
        val page = tab.webView.webview
        // the page settled, then scrolled down by the user
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        page.scrollTo(0, 600)

        // search tapped on the tab bar while it shows: the page goes back to the top, the field keeps no focus
        main.onTabChangedFromBack(NavigationTab.SEARCH, false)
        assertFalse(field.textField.hasFocus())
        idleMainUntil { page.scrollY == 0 }
        assertEquals(0, page.scrollY)
    }

    @Test
    fun twoSearchesTypedAreListedUnderTheirWholeHeadingAndARowTouchedSearchesAgain() {
        val tab = showTab<SiteSearchCard>(NavigationTab.SEARCH)
        val page = tab.webView.webview
        idleMainUntil { findInTree<SiteSearchTextField>(tab) != null }
        val field = findInTree<SiteSearchTextField>(tab)!!.textField
        val clear = findInTree<SearchBarView>(tab)!!.subviews.flatMap { (it as ComponentView).subviews }.filterIsInstance<CrossIcon>().single()
        for (term in listOf("rovers", "tennis")) {
            // the web view reports the page it has loaded: the search bar shows over it
            shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
            // the field emptied with its cross, then the term typed into it
            if (clear.visible) touch(clear)
            touch(field)
            for (key in term) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) field.rootView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_A + (key - 'a')))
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

        // the field emptied: the recent searches show, newest first, under their heading's whole text
        touch(clear)
        idleMainUntil { findInTree<RecentSearchesView>(tab) != null }
        val recent = findInTree<RecentSearchesView>(tab)!!
        assertEquals(listOf("tennis", "rovers"), recent.searchResults)
        val heading = (findInTree<RecentSearchesHeader>(recent)!!.subviews.first() as AutosizeTextView).label
        idleMainUntil { heading.layout != null }
        assertEquals("the heading's text cut", 0, heading.layout.getEllipsisCount(0))
        // a finger on the older one searches it again
        touch(recent.subviews.flatMap { (it as ComponentView).subviews }.filterIsInstance<SearchResultView>().last())
        assertEquals("http://localhost:${GlobalState.store.port}/#/AX/K%5Erovers/", shadowOf(page).lastLoadedUrl)
    }

    private fun searchTabWithTheKeyboardAway(): Triple<MainModule, SiteSearchCard, SiteSearchTextField> {
        val tab = showTab<SiteSearchCard>(NavigationTab.SEARCH)
        idleMainUntil { findInTree<SiteSearchTextField>(tab) != null }
        // the keyboard put away
        return Triple(findInTree<MainModule>(tab.rootView)!!, tab, findInTree<SiteSearchTextField>(tab)!!.apply { hideKeyboard() })
    }
}
