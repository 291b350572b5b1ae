package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import com.calbeza.gen6.navigation.NavigationTab

/** The racing tab loads the racing page behind a placeholder screen, which goes once the page has rendered. */
@RunWith(RobolectricTestRunner::class)
class RacingTabTest : TabTest() {

    @Test
    fun theRacingTabLoadsTheRacingPageBehindItsPlaceholder() {
        val tab = showTab<RacingPage>(NavigationTab.RACING)
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B2488/", shadowOf(tab.webView.webview).lastLoadedUrl)
        assertNotNull(findInTree<WebPageScreen>(tab))

        // the page says it has rendered
        tab.webView.messageHandlers.postMessage(JsMessageType.PageRenderEnd.getMessageName(), "")
        idleMainUntil { findInTree<WebPageScreen>(tab) == null }
        assertNull(findInTree<WebPageScreen>(tab))
    }
}
