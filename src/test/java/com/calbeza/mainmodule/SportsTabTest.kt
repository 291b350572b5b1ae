package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.calbeza.gen6.navigation.NavigationTab

/** The sports tab: the A-Z page from the local site, then the sport page the page asks for (navigateWithinSports). */
@RunWith(RobolectricTestRunner::class)
class SportsTabTest : TabTest() {

    @Test
    fun sportsTabShowsTheAtoZPageThenTheSportThePageAsksFor() {
        val tab = showTab<SportsCard>(NavigationTab.SPORTS)
        val page = tab.webView.webview
        assertEquals("http://localhost:${GlobalState.store.port}/#/AZ/", shadowOf(page).lastLoadedUrl)

        tab.webView.dispatchMessage(JsMessageType.NavigateWithinSports, "#AS#B13#", ByteArray(0))
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B13/", shadowOf(page).lastLoadedUrl)
    }
}
