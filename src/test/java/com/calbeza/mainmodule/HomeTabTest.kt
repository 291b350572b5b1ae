package com.calbeza.mainmodule

import app.cardstack.CardStackRefreshView
import app.loadingbar.LoadingBarPresenter
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startMainActivity

/** The home tab, the first the main screen shows, loads the home page ("/HO/") through the local proxy the program starts for the stand-in site; tapped again on the tab bar, it reloads the app. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : TabTest() {

    @Test
    fun theHomeTabLoadsTheHomePageThroughTheStandInSitesProxy() {
        val main = passStartupGate(startMainActivity().get())
        val tab = findInTree<HomeCard>(main)!!
        assertEquals("http://localhost:${GlobalState.store.port}/#/HO/", shadowOf(tab.webView.webview).lastLoadedUrl)
    }

    @Test
    fun theHomeTabTappedAgainReloadsTheApp() {
        val main = passStartupGate(startMainActivity().get())
        // the bar of a page that is still loading at start (pages here never report their end)
        LoadingBarPresenter.instance.dismissActiveBar()
        idleMainUntil { LoadingBarPresenter.instance.activeBar == null }

        // home tapped on the tab bar while it shows
        main.onTabChangedFromBack(NavigationTab.HOME, false)
        assertTrue(LoadingBarPresenter.instance.activeBar is CardStackRefreshView)
    }
}
