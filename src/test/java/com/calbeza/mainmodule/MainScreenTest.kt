package com.calbeza.mainmodule

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import app.ui.animation.SlidingBarView
import android.os.Looper
import android.graphics.Rect
import app.modal.ModalActionButton
import app.modal.ModalDialog
import com.calbeza.headermodule.LoginButton
import android.os.SystemClock
import android.view.MotionEvent
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.cardstack.WebCardPage
import com.calbeza.cardstack.WebViewCard
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.headermodule.HeaderView
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.JoinButton
import com.calbeza.lateralswitcher.LateralHeaderCard
import com.calbeza.sportsbook.MainActivity
import com.calbeza.tabbarmodule.HomeTabBarItem
import com.calbeza.tabbarmodule.TabBarModule
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.util.UserPreferences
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
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.loginmodule.SessionManager
import org.junit.Assert.assertFalse
import testsupport.logInThroughHeader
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
import testsupport.touch
import android.view.ViewGroup
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.QuickDepositView3
import com.calbeza.tabbarmodule.hint.HintBubble

/** The program starts against the stand-in server, passes its startup gate and shows the main screen: its home tab under the header, its tab bar at the foot, labelled with the language API's texts, a dialog in the middle; its start finishes; users log in through the header's Log in form; the header's Join opens the open-account page in a members web card; logged in, the header's Deposit opens the quick deposit panel; a sports news link opens a web card under a switcher header; the end of a logged-in session reloads it logged out. */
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

        // laid out on the screen: the tab bar along its foot, the header's Log In in the header, above the tab bar
        val screen = main.rootView
        val tabBar = findInTree<TabBarModule>(main)!!
        val logIn = findInTree<LoginButton>(home)!!
        idleMainUntil { tabBar.globalRect.bottom == screen.height && logIn.globalRect.top < tabBar.globalRect.top }
        assertEquals(Rect(0, screen.height - tabBar.getHeight(), screen.width, screen.height), tabBar.globalRect)
        assertTrue("Log In is in the header", findInTree<HeaderView2>(home)!!.globalRect.contains(logIn.globalRect))
        assertTrue("the header is above the tab bar", findInTree<HeaderView2>(home)!!.globalRect.bottom <= tabBar.globalRect.top)
        assertEquals("the header's background spans it", findInTree<HeaderView2>(home)!!.globalRect, findInTree<HeaderView2>(home)!!.getBackground2().globalRect)
    }

    @Test
    fun aNewerAppVersionShowsTheUpdateDialogInTheMiddleOfTheScreen() {
        server = restartStandInServerWith(server, folder, "http/appconfigapi/gen6/android/1/latestversion.json") { it.replace("8.0.44.00", "9.0.0.00") }
        val main = passStartupGate(startMainActivity().get())
        val screen = main.rootView
        // once the main screen's opening zoom has ended, and the header has its regulatory bar (whose height places popups below it)
        idleMainUntil { findInTree<ModalDialog>(main)?.globalRect?.let { it.height() > 0 && it.left == screen.width - it.right } == true && findInTree<HeaderView>(main)!!.regulatoryHeader.height > 0f }

        val modal = findInTree<ModalDialog>(main)!!
        val dialog = modal.globalRect
        assertEquals("as far from the left edge as from the right", screen.width - dialog.right, dialog.left)
        assertEquals("as far from the top as from the foot", (screen.height - dialog.height()) / 2f, dialog.top.toFloat(), 1f)
        assertTrue("whole on the screen", Rect(0, 0, screen.width, screen.height).contains(dialog))
        assertTrue("its layer drawn over the tab bar", main.indexOfChild(modal.parent as View) > main.indexOfChild(findInTree<TabBarModule>(main)))
        // its buttons clear of the tab bar; Later, touched, takes it away, and popups stand below the header again
        val later = all(modal, ModalActionButton::class.java).last()
        assertTrue(later.globalRect.bottom <= findInTree<TabBarModule>(main)!!.globalRect.top)
        val popups = modal.parent as ComponentView
        touch(later)
        idleMainUntil { !PopupManager.isPopupShown(modal) && popups.globalRect.top > 0 }
        assertFalse(PopupManager.isPopupShown(modal))
        assertEquals(findInTree<HeaderView2>(main)!!.globalRect.bottom, popups.globalRect.top)
    }

    @Test
    fun theUpdateDialogFadesWhereItStandsWhenLaterIsTouchedTwice() {
        for (version in listOf("9.0.0.00", "8.0.45.00")) {
            server = restartStandInServerWith(server, folder, "http/appconfigapi/gen6/android/1/latestversion.json") { it.replace("8.0.44.00", version) }
            val main = passStartupGate(startMainActivity().get())
            // up, once the opening zoom has ended, with the header's regulatory bar (the root goes back to its foot as the dialog goes)
            idleMainUntil { findInTree<ModalDialog>(main)?.let { it.alpha == 1f && it.globalRect.left == main.rootView.width - it.globalRect.right } == true && findInTree<HeaderView>(main)!!.regulatoryHeader.height > 0f }
            val modal = findInTree<ModalDialog>(main)!!
            val top = modal.globalRect.top
            // a second finger on Later 150 ms after the first, as the dialog fades (it went 93 px up, over the header)
            val later = all(modal, ModalActionButton::class.java).last()
            touch(later)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            touch(later)
            val tops = generateSequence { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); modal.takeIf { it.parent != null }?.globalRect?.top }.toList()
            assertEquals(version, listOf(top), tops.distinct())
        }
    }

    @Test
    fun theTabBarsLabelsAreTheLanguageApisTexts() {
        val main = passStartupGate(startMainActivity().get())
        // the program asks the language API from its start; the Home tab's label asks for "home" of the tab bar module
        idleMainUntil { findInTree<HomeTabBarItem>(main)?.let { findInTree<TextView>(it) } != null }
        val item = findInTree<HomeTabBarItem>(main)!!
        val label = findInTree<TextView>(item)!!
        idleMainUntil { label.text.isNotEmpty() && item.globalRect.contains(item.label.globalRect) && ConfigStore.instance.isFinished() }
        assertTrue(server.received("/applanguageapi/getdata").isNotEmpty())
        assertEquals("Home", label.text.toString())
        assertTrue("the label lies whole in its tab (its foot was cut off)", item.globalRect.contains(item.label.globalRect))
        // a login asks for no texts again (the session-time view that the login's reload took off asked for an empty key)
        val asked = server.received("/applanguageapi/getdata").size
        logInThroughHeader(main, "demo", "demo-pass-1")
        idleMainUntil { findInTree<LoggedInView>(main) != null }
        assertEquals(asked, server.received("/applanguageapi/getdata").size)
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

    private fun tap(button: ComponentView) {
        val now = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }

    private fun <T : View> all(view: View, type: Class<T>): List<T> = (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    private fun texts(view: View) = all(view, TextView::class.java).map { it.text.toString() }

    @Test
    fun theHeadersDepositShowsTheBalanceTakesDepositsAndBackClosesThePanel() {
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        // the tab bar's hint shows, as on a new install (an earlier program of the class took it)
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
        val activity = startMainActivity().get()
        val main = passStartupGate(activity)
        // Deposit tapped while the hint is up: the panel waits for it, then comes on a darkwash
        val active = { PopupManager.getActiveQueueItem()?.popupComponent }
        idleMainUntil { active() is HintBubble && findInTree<LoggedInView>(main)?.subviews?.any { it is AttributedTextField } == true }
        tap(findInTree<LoggedInView>(main)!!.subviews.single { it is AttributedTextField } as ComponentView)
        idleMainUntil { active() is QuickDepositView }
        val panel = active() as QuickDepositView
        // the user's balance, which the site page asked for at the start
        idleMainUntil { texts(panel).any { it.endsWith("100.00") } }
        assertTrue(texts(panel).any { it.endsWith("100.00") })

        // an amount and a security code typed, the deposit button tapped, until the panel shows [shown]
        fun deposit(amount: String, cvv: String, shown: String) {
            all(panel, TextFieldView::class.java).zip(listOf(amount, cvv)).forEach { (field, value) -> field.text = value }
            tap(findInTree<QuickDepositView3>(panel)!!)
            idleMainUntil { texts(panel).any { it.endsWith(shown) } }
        }
        deposit("10", "999", "Card security code not accepted")
        deposit("15", "123", "115.00")
        assertEquals(2, server.received("/moswrapperapi/processquickdepositasync").size)
        assertTrue(texts(panel).any { it.endsWith("115.00") })

        activity.onBackPressedDispatcher.onBackPressed()
        idleMainUntil { !PopupManager.isPopupShown(panel) }
        GlobalState.user.setLoggedIn(false)
        assertTrue("the panel is closed", !PopupManager.isPopupShown(panel))
    }

    @Test
    fun usersLogInThroughTheHeadersLoginForm() {
        // users of their own, one with characters in the password that the form sends URL-encoded
        server = restartStandInServerWith(server, folder, "users.txt") { it + "user|name=hash|password=a#b&c+d%e f|balance=5.00|currency=GBP|uqid=u-hash|authenticationMethods=\"Standard\"\n" }
        // users who have seen the tour hint, which would otherwise come up over the form
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
        val main = passStartupGate(startMainActivity().get())

        for ((user, password) in listOf("demo" to "demo-pass-1", "hash" to "a#b&c+d%e f")) {
            val form = logInThroughHeader(main, user, password)
            idleMainUntil { findInTree<LoggedInView>(main) != null }
            assertEquals(user, GlobalState.user.username)
            assertNotNull("the logged-in header", findInTree<LoggedInView>(main))
            assertFalse("the form has closed", PopupManager.isPopupShown(form))
            SessionManager.instance.logout()
            idleMainUntil { findInTree<LoggedInView>(main) == null }
        }
    }
}
