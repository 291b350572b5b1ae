package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.JsMessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.findInTree
import testsupport.idleMainUntil

/** The racing tab loads the racing page behind a placeholder screen, which goes once the page has rendered. */
@RunWith(RobolectricTestRunner::class)
class RacingTabTest {

    @Test
    fun theRacingTabLoadsTheRacingPage() = withProgramOnTab(NavigationTab.RACING) { root ->
        idleMainUntil { findInTree<RacingPage>(root)?.webView?.currentURL?.isNotEmpty() == true }
        val racing = findInTree<RacingPage>(root)!!
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B2488/", racing.webView.currentURL)
        assertNotNull(findInTree<WebPageScreen>(root))

        // the page says it has rendered
        racing.webView.messageHandlers.postMessage(JsMessageType.PageRenderEnd.getMessageName(), "")
        idleMainUntil { findInTree<WebPageScreen>(root) == null }
        assertNull(findInTree<WebPageScreen>(root))
    }
}
