/*
 * Shows the in-play tab through TabTest's showTab and checks that its web view loaded the local
 * site's in-play route. It then feeds the view a sort-order message as the page would send it, and
 * reads it back from SortOrderCache.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.overviewstatsmodule.SortOrderCache
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.calbeza.gen6.navigation.NavigationTab

/** The in-play tab: its page from the local site, and the sort order the page reports kept for the overview. */
@RunWith(RobolectricTestRunner::class)
class InPlayTabTest : TabTest() {

    @Test
    fun inPlayTabLoadsItsPageAndKeepsTheSortOrderItReports() {
        val tab = showTab<InPlayCard>(NavigationTab.INPLAY)
        val page = tab.webView.webview
        assertEquals("http://localhost:${GlobalState.store.port}/#/IP/", shadowOf(page).lastLoadedUrl)

        // The payload's classification of 13 is the key the cache files the message under, so the
        // lookup at 13 finds its orderName.
        tab.webView.dispatchMessage(JsMessageType.SortOrderChanged, "",
            """{"classification":13,"orderType":"Time","orderName":"Start time"}""".toByteArray())
        assertEquals("Start time", SortOrderCache.sortOrderMessages[13]?.orderName)
    }
}
