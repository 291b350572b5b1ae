/*
 * Picks the my-bets tab through showTab after logging in the demo user in its before block. It
 * then checks that the tab's web view loaded the "#/MB/" route on the local proxy's port, and that
 * its foundation holds the web page rather than the login view.
 */
package com.calbeza.mainmodule.tabs.mybets

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.mainmodule.TabTest
import com.calbeza.mainmodule.showTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil
import com.calbeza.gen6.navigation.NavigationTab

/** The my-bets tab of a logged-in user opens the open-bets page ("/MB/") of the local site, under the page's pane, not the login prompt. */
@RunWith(RobolectricTestRunner::class)
class MyBetsTabTest : TabTest() {

    @Test
    fun aLoggedInUserGetsTheOpenBetsPage() {
        val tab = showTab<MyBetsTab2>(NavigationTab.MYBETS) {
            CookieStoreManager.getInstance().setActiveUrl(GlobalState.config.domain)
            LoginManager2().loginWithCredentials("demo", "demo-pass-1", false)
            // Picking the tab only after the login is seen is what makes the tab's view the web
            // page rather than the login view.
            idleMainUntil { GlobalState.lazyHandlerTwo.isLoggedIn }
        }

        // The host is localhost on GlobalState.store.port, so the page comes through the local
        // proxy, not straight from the server.
        assertEquals("http://localhost:${GlobalState.store.port}/#/MB/", shadowOf(tab.webView.webview).lastLoadedUrl)
        assertTrue(tab.foundation.subviews.any { it is MyBetsWebPage })
        assertFalse(tab.foundation.subviews.any { it is MyBetsLoginView })
    }
}
