package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.passStartupGate
import testsupport.startMainActivity

/** The home tab, the first the main screen shows, loads the home page ("/HO/") through the local proxy the program starts for the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : TabTest() {

    @Test
    fun theHomeTabLoadsTheHomePageThroughTheStandInSitesProxy() {
        val main = passStartupGate(startMainActivity().get())
        val tab = findInTree<HomeCard>(main)!!
        assertEquals("http://localhost:${GlobalState.store.port}/#/HO/", shadowOf(tab.webView.webview).lastLoadedUrl)
    }
}
