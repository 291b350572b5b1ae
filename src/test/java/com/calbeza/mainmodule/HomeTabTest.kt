package com.calbeza.mainmodule

import android.view.ViewGroup
import app.cardstack.CardStackRefreshView
import app.loadingbar.LoadingBarPresenter
import app.modal.ModalDialog
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.quickdepositmodule.logInDemo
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
import testsupport.postFromPage
import testsupport.startMainActivity

/**
 * The home tab, the first the main screen shows, loads the home page ("/HO/") through the local proxy the program starts for the
 * stand-in site; tapped again on the tab bar, it reloads the app; its page's last-login message shows the last-login modal.
 */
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

    @Test
    fun thePagesLastLoginMessageShowsTheUsersLastLogin() {
        logInDemo(server)
        val main = passStartupGate(startMainActivity().get())
        postFromPage(findInTree<HomeCard>(main)!!.webView, JsMessageType.LastLoginAvailable.getMessageName(), "")
        idleMainUntil { (PopupManager.getTopPopup() as? ModalDialog)?.let { findInTree<StemLabel>(it) }?.text?.isNotEmpty() == true }
        val modal = findInTree<LastLoginModal>(PopupManager.getTopPopup() as ModalDialog)!!
        // the demo user's login before this one (lastLogin of users.txt, 2024-06-10 12:00 UTC), with the site's time zone name
        val (heading, date) = (0 until modal.childCount).map { modal.getChildAt(it) }.filterIsInstance<AttributedTextField>()
        assertTrue(date.text.toString(), date.text.toString().let { it.startsWith("10/06/2024 at ") && it.endsWith(" GMT") })
        // the date in the heading's colour, which reads on the modal, and each row's parts (the Deposit button...) inside the modal
        assertEquals(heading.textFormat!!.color, date.textFormat!!.color)
        (0 until modal.childCount).map { modal.getChildAt(it) as ViewGroup }.forEach { row ->
            (0 until row.childCount).forEach { assertTrue("${row.getChildAt(it)}", row.left + row.getChildAt(it).right <= modal.width) } }
        // the line of the stand-in's last-login page that dials its number
        assertEquals("Not you? Call us on \u00010800 000 0000\u0001", findInTree<StemLabel>(modal)!!.text.toString())
    }
}
