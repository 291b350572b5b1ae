package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.headermodule.CornerMarkerView
import com.calbeza.headermodule.LoggedInView
import com.calbeza.mainmodule.MainModule
import com.calbeza.mainmodule.promospage.PromosPageHelper
import com.calbeza.tabbarmodule.OffersTabBarItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.pressBack
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.tap
import testsupport.touch

/** The members menu closed as a user closes it, by finger on the screen or with the back key, and its tabs picked, from the program's start (mira logged in through the header's form). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them (the tabs and the underline are wider than the screen)
class MembersMenuClosingTest {

    private val server = startStandInServer()

    @After
    fun stop() {
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    private fun loggedIn(user: String = "mira", started: MainModule = passStartupGate(startMainActivity().get())): MainModule = started.also { main ->
        logInThroughTheHeader(main, user, "$user-pass-1")
        idleMainUntil { (findInTree<LoggedInView>(main)?.subviews?.size ?: 0) >= 5 }
    }

    private fun header(main: MainModule) = findInTree<LoggedInView>(main)!!.subviews.map { it as ComponentView }

    @Test
    fun theHeadersCloseTakesTheMenuAwayEachTime() {
        val main = loggedIn()
        repeat(2) {
            // the user icon opens the menu, which slides in under the header
            touch(header(main).single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
            idleMainUntil { (PopupManager.getTopPopup() as? MembersMenuModule)?.y == 0f }
            val menu = PopupManager.getTopPopup() as MembersMenuModule
            val close = header(main).single { it is CornerMarkerView }
            assertTrue("the menu stands under the header's close", menu.globalRect.top >= close.globalRect.bottom)

            touch(close)
            idleMainUntil { !PopupManager.isPopupShown(menu) }
            assertFalse("the header's close took the menu away", PopupManager.isPopupShown(menu))
        }
    }

    @Test
    fun theBackKeyClosesTheMenuOverThePromosPageWhichShowsAgain() {
        val main = loggedIn()
        val offersTab = findInTree<OffersTabBarItem>(main)!!
        touch(offersTab)
        idleMainUntil { findInTree<PromosPageHelper>(main)?.promosPageOpen == true }
        val promos = findInTree<PromosPageHelper>(main)!!
        // the page's members-menu link, as its script posts it: the menu opens over the page, which it hides
        postFromPage(promos, JsMessageType.Extra.getMessageName(), """{"message":"NAV_MEMBERSMENU"}""")
        idleMainUntil { PopupManager.getTopPopup() is MembersMenuModule && !promos.visible }
        val menu = PopupManager.getTopPopup() as MembersMenuModule

        pressBack(main)
        idleMainUntil { !PopupManager.isPopupShown(menu) }
        touch(offersTab)
        idleMainUntil { promos.visible }
        assertTrue("the offers tab shows its page", promos.visible && promos.globalRect.height() > 0)
    }

    @Test
    fun afterEachPickTheTabsKeepTheirTextsWidthPlus25AndTheirPlacesAndTheUnderlineSpansThePickedTab() {
        var main = loggedIn()
        for ((user, picks) in listOf("mira" to listOf("alerts", "settings", "offers", "account"), "olek" to listOf("offers", "account", "alerts", "settings"))) {
            if (user != "mira") main = loggedIn(user, main)
            touch(header(main).single { it.javaClass == ComponentView::class.java && it.tapHandler != null })
            idleMainUntil { (PopupManager.getTopPopup() as? MembersMenuModule)?.y == 0f }
            val menu = PopupManager.getTopPopup() as MembersMenuModule
            val bar = findInTree<MembersMenuBar>(menu)!!
            val tabs = bar.subviews.filterIsInstance<MembersMenuSelectable>()
            val underline = bar.subviews.single { it is MembersMenuSeparatorView } as ComponentView
            // the underline spans the tab, and the bar is laid out (the offers tab shows once the user's country is known;
            // hidden, it stands at 0) and drawn there, where a finger finds each tab (its drawing follows its place a frame later)
            fun spans(tab: MembersMenuSelectable) = underline.x == (tab as ComponentView).x + tab.padding && underline.width == tab.width - 2 * tab.padding &&
                tabs.zipWithNext().all { (a, b) -> (b as ComponentView).x == (a as ComponentView).x + a.width } &&
                tabs.all { abs(ComponentView.divideByDensity((it as ComponentView).left.toFloat()) - it.x) < 1 }
            // the menu opens on its first tab, underlined once the bar is laid out
            idleMainUntil { spans(tabs.first()) }
            for (pick in picks) {
                val picked = tabs.single { it.topicId == pick }
                touch(picked as ComponentView)
                idleMainUntil { spans(picked) }
                val widths = tabs.map { (it as? MembersMenuItem4)?.run { ComponentView.divideByDensity(label.paint.measureText(text ?: "")) + 25f } ?: (it as ComponentView).width }
                assertEquals("$user picked $pick: the tabs' widths", widths, tabs.map { (it as ComponentView).width })
                assertEquals("$user picked $pick: the tabs' places", widths.runningFold(0f, Float::plus).dropLast(1), tabs.map { (it as ComponentView).x })
                assertTrue("$user picked $pick: the underline spans it", spans(picked))
            }
            // the account tab's log-out row, and the next user logs in
            touch(tabs.first { it.topicId == "account" } as ComponentView)
            idleMainUntil { findInTree<LogoutMenuItem>(menu) != null }
            tap(findInTree<LogoutMenuItem>(menu)!!)
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
    }
}
