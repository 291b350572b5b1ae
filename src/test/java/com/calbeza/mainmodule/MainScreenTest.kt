package com.calbeza.mainmodule

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import app.ui.animation.SlidingBarView
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.cardstack.WebCardPage
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.JoinButton
import com.calbeza.lateralswitcher.LateralHeaderCard
import com.calbeza.sportsbook.MainActivity
import com.calbeza.tabbarmodule.TabBarModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration
import com.calbeza.gen6.data.GlobalState
import com.calbeza.headermodule.LoggedInView
import com.calbeza.quickdepositmodule.logInDemo
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import testsupport.findInTree
import config.ConfigStore
import testsupport.runSitePageScript
import testsupport.cardOpenedBy
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.restartStandInServerWith
import testsupport.startMainActivity

/** The program starts against the stand-in server, passes its startup gate and shows the main screen: its home tab and its tab bar; its start finishes; the header's Join opens the open-account page in a members web card; a sports news link opens a web card under a switcher header; the end of a logged-in session reloads it logged out. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : TabTest() {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun theMainScreenShowsTheHomeTabAndTheTabBar() {
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { findInTree<HomeCard>(main) != null && findInTree<TabBarModule>(main) != null }

        val home = findInTree<HomeCard>(main)
        assertNotNull("the home tab is on screen", home)
        assertEquals("the home tab is shown", View.VISIBLE, home!!.visibility)
        assertNotNull("the tab bar is on screen", findInTree<TabBarModule>(main))
        // Nobody has logged in: the header offers Log In, not the account's view
        assertNotNull("the logged-out header is on screen", findInTree<HeaderView2>(home))
        assertNull("no logged-in header", findInTree<LoggedInView>(home))
    }

    @Test
    fun theStartFinishes() {
        passStartupGate(startMainActivity().get())
        // the site page's sports configuration and pull pod through the local proxy, the push stream's publisher connection...
        idleMainUntil { ConfigStore.instance.isFinished() }
        assertTrue(ConfigStore.instance.isFinished())
    }

    @Test
    fun backAfterSwitchingTabsShowsTheTabBefore() {
        val activity = startMainActivity().get()
        val main = passStartupGate(activity)
        // once the tab bar has its tabs, as a user needs to switch (before, a late answer shows home again)
        idleMainUntil { findInTree<TabBarModule>(main)!!.subviews.isNotEmpty() }
        main.onTabChangedFromBack(NavigationTab.SPORTS, false)
        // back once the sports tab is on screen, as a user sees it
        idleMainUntil { findInTree<HomeCard>(main) == null && findInTree<SportsCard>(main) != null }

        activity.onBackPressedDispatcher.onBackPressed()
        idleMainUntil { findInTree<SportsCard>(main) == null && findInTree<HomeCard>(main) != null }
        assertEquals(NavigationTab.HOME, AppNavigationManager.instance.currentTab)
        assertNotNull("the home tab is on screen again", findInTree<HomeCard>(main))
    }

    @Test
    fun aLostNetworkShowsTheNoNetworkBarAndItsReturnTakesItAwayAndReloadsThePage() {
        val main = passStartupGate(startMainActivity().get())
        val page = shadowOf(findInTree<HomeCard>(main)!!.webView.webview)
        val reloads = page.reloadInvocations
        // the device's network goes, as the system tells the program's network callback
        val connectivity = shadowOf(main.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idleMainUntil { findInTree<SlidingBarView>(main) != null }
        assertNotNull("the no-network bar is on screen", findInTree<SlidingBarView>(main))

        // and comes back: the bar goes and the page on screen is loaded again
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idleMainUntil { page.reloadInvocations > reloads && findInTree<SlidingBarView>(main) == null }
        assertTrue(page.reloadInvocations > reloads)
        assertNull("the no-network bar is gone", findInTree<SlidingBarView>(main))
    }

    @Test
    fun theHeadersJoinOpensTheOpenAccountPageInAMembersWebCard() {
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { findInTree<JoinButton>(main) != null }
        val now = SystemClock.uptimeMillis()
        findInTree<HeaderView2>(main)!!.subviews.filterIsInstance<JoinButton>().single().tapHandler!!
            .invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        // the page opens after the header's colour change (0.3 s), through the card routes: a members page opens in a web card
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleMainUntil { (main.content?.topCard as? WebViewCard)?.webView?.let { shadowOf(it.webview).lastLoadedUrl } != null }

        val card = main.content!!.topCard as WebViewCard
        val page = CardConfigLoader.getInstance().getUrlById(WebLinkId.OPENACCOUNT) + "&pd=%23%2FOA%2F"
        // the web view loads the page as the hash of its local address
        assertEquals(page, shadowOf(card.webView!!.webview).lastLoadedUrl.substringAfter("#"))
        // under it the native footer, its page data (#FN#) from the endpoint the site config names
        idleMainUntil { card.footer.subviews.isNotEmpty() }
        assertTrue(card.footer.subviews.isNotEmpty())
    }

    @Test
    fun aSportsNewsLinkOpensAWebCardUnderASwitcherHeader() {
        val main = passStartupGate(startMainActivity().get())
        // a page's link, through the card routes: "/sportsnews" is a SportsNewsCard
        val url = "${server.baseUrl()}/sportsnews"
        val card = cardOpenedBy<WebCardPage>(main, url)
        assertEquals(url, shadowOf(card.webView!!.webview).lastLoadedUrl.substringAfter("#"))
        assertNotNull("the switcher header above the page", findInTree<LateralHeaderCard>(card))
    }

    @Test
    fun anEndedSessionReloadsTheProgramLoggedOut() {
        // the stand-in's sessions last 10 s from the login
        server = restartStandInServerWith(server, folder, "server.properties") { it.replace("sessionSeconds=3600", "sessionSeconds=10") }
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        val home = findInTree<HomeCard>(passStartupGate(startMainActivity().get()))!!
        assertNotNull("the logged-in header", findInTree<LoggedInView>(home))

        // at the session's end the program reloads (2 s later): the home page loads again, and with it the flash vars
        val page = shadowOf(home.webView.webview)
        val reloads = page.reloadInvocations
        idleMainUntil { page.reloadInvocations > reloads }
        val reloaded = page.reloadInvocations > reloads
        runSitePageScript(home)
        val loggedOut = findInTree<HeaderView2>(home) != null && findInTree<LoggedInView>(home) == null
        GlobalState.user.setLoggedIn(false)
        assertTrue("the program reloaded", reloaded)
        assertTrue("the logged-out header is on screen, not the logged-in one", loggedOut)
    }
}
