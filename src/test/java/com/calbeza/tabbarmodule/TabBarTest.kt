package com.calbeza.tabbarmodule

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import app.modal.ModalActionButton
import app.modal.ModalDialog
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.AttributedTextField
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.sportsbook.MainActivity
import com.calbeza.tabbarmodule.hint.HintBubble
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.quickdepositmodule.logInDemo
import com.calbeza.gen6.util.UserPreferences
import dagger.hilt.android.EntryPointAccessors
import entrypoints.SettingsServiceEntryPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughHeader
import testsupport.passStartupGate
import testsupport.restartStandInServerWith
import testsupport.startStandInServer
import testsupport.startMainActivity
import testsupport.touch

/**
 * The tab bar: its tabs come from the #TB# page data, and a tap on a tab switches to it; once
 * built, the tour hint points at the sports tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as a device measures them
class TabBarTest {

    private lateinit var server: StubServer

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun tabsComeFromThePageDataAndATapSwitchesTab() {
        // no session config yet, as in a new process (an earlier test's stays in the store): the data's racing tab is left
        // out, as racing is not known to be offered; its search tab gives way to the offers tab
        GlobalState.store.removeStem(ConfigKey.RaceRegionID.key)
        val activity = startMainActivity().get()
        // as the main module makes it, with the gaming settings of the app's graph
        val settings = EntryPointAccessors.fromApplication(activity, SettingsServiceEntryPoint::class.java).settingsService()
        val tabBar = TabBarModule(activity, settings)
        val switched = ArrayList<NavigationTab>()
        tabBar.addDelegate(object : TabChangeListener {
            override fun onTabSelected(selectedTab: NavigationTab) = Unit
            override fun onTabChangedFromBack(selectedTab: NavigationTab, fromBackButton: Boolean) { switched.add(selectedTab) }
        })
        // in the main screen's view tree, as the main module holds it
        val screen = ComponentView(activity)
        activity.addContentView(screen, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        screen.addChild(tabBar)
        idleMainUntil { tabBar.subviews.size >= 5 }

        val tabs = tabBar.subviews.map { it as BaseTabItem<*> }
        assertEquals(listOf(NavigationTab.HOME, NavigationTab.SPORTS, NavigationTab.INPLAY, NavigationTab.MYBETS, NavigationTab.OFFERS),
            tabs.map { it.tabType })

        val now = SystemClock.uptimeMillis()
        tabs[2].tapHandler!!.invoke(Tap(Point2(1f, 1f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        idleMainUntil { switched.isNotEmpty() }
        assertEquals(listOf(NavigationTab.INPLAY), switched)
    }

    @Test
    fun theTourHintShowsOverTheSportsTabOnceTheTabsAreBuilt() {
        // a first run: the tour flag is on (the preference cache outlives a test in this JVM, and
        // showing the hint switches the flag off)
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
        val activity = startMainActivity().get()
        val settings = EntryPointAccessors.fromApplication(activity, SettingsServiceEntryPoint::class.java).settingsService()
        val tabBar = TabBarModule(activity, settings)
        // in the main screen's view tree, with the popup layer the main screen attaches
        val screen = ComponentView(activity)
        activity.addContentView(screen, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val popups = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        screen.addChild(popups)
        PopupManager.attachRoot(popups)
        screen.addChild(tabBar)

        // the tabs come from the page data, and the hint follows after its delay
        idleMainUntil { findInTree<HintBubble>(popups) != null }
        val hint = findInTree<HintBubble>(popups)!!
        assertEquals(NavigationTab.SPORTS, (hint.target as BaseTabItem<*>).tabType)
    }

    @Test
    fun onAFirstRunTheTourHintShowsItsWholeText() {
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
        passStartupGate(startMainActivity().get())
        // faded in over the tab bar, the language API's text in its label, each of its lines within the label (as laid out again when shown)
        idleMainUntil { (PopupManager.getTopPopup() as? HintBubble)?.alpha == 1f }
        val label = findInTree<AttributedTextField>(PopupManager.getTopPopup() as HintBubble)!!.label
        assertEquals("Touch and hold for your sports", label.text.toString())
        val widths = (0 until label.layout.lineCount).map { label.layout.getLineWidth(it) }
        assertTrue("lines $widths wide in ${label.width}x${label.height}", label.layout.getLineBottom(label.layout.lineCount - 1) <= label.height && widths.all { it <= label.width })
        // it stays about 4 s from when it is shown (0.75 s of it fading in), then it goes
        val hint = PopupManager.getTopPopup() as HintBubble
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertTrue(hint.isAttachedToWindow && hint.alpha == 1f)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertFalse(hint.isAttachedToWindow)
    }

    @Test
    fun aUserWhoLogsInWhileTheTourHintComesSeesItOnceTheFormHasGoneAndItGoes() {
        UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
        val main = passStartupGate(startMainActivity().get())
        // the login form is up when the hint comes, and the user logs in some seconds later: the hint shows then, and goes by itself
        logInThroughHeader(main, "demo", "demo-pass-1", Duration.ofSeconds(9))
        idleMainUntil { (PopupManager.getTopPopup() as? HintBubble)?.alpha == 1f }
        val hint = PopupManager.getTopPopup() as HintBubble
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        GlobalState.user.setLoggedIn(false)
        assertFalse(hint.isAttachedToWindow)
    }

    @Test
    fun onAFirstStartWithANewerVersionTheTourHintStandsOnTheTabBarOnceLaterHasTakenTheUpdateDialogAway() {
        // two newer versions: with the first, Later is touched as soon as the dialog is up; with the second, once the hint (laid
        // out as the dialog came) waits behind it, 3 s after the tabs were built
        for ((version, hintWaits) in listOf("9.0.0.00" to false, "8.0.45.00" to true)) {
            server = restartStandInServerWith(server, folder, "http/appconfigapi/gen6/android/1/latestversion.json") { it.replace("8.0.44.00", version) }
            UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
            val main = passStartupGate(startMainActivity().get())
            idleMainUntil { findInTree<ModalDialog>(main)?.alpha == 1f && !UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled }
            if (hintWaits) repeat(35) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            touch(findInTree<ModalDialog>(main)!!.subviews.filterIsInstance<ModalActionButton>().last())
            // from when it comes until it has faded in, its foot stands on the tab bar's top (but for the 10 it slides up by)
            val feet = mutableListOf<Int>()
            idleMainUntil { (PopupManager.getTopPopup() as? HintBubble)?.let { feet.add(it.globalRect.bottom - findInTree<TabBarModule>(main)!!.globalRect.top); it.alpha == 1f } == true }
            assertTrue("$version: $feet", feet.isNotEmpty() && feet.all { it in 0..10 } && feet.last() == 0)
        }
    }

    @Test
    fun withRacingOnTheTourHintStandsOverTheSportsTabOfTheRebuiltBarAndGoesAfterItsTimeOrATap() {
        // the session's config names a racing region (the user's, then all): held until the tabs are built, it has the bar built anew
        // with its racing tab before the hint shows; the hint stands whole over the sports tab of that bar, its foot on the bar's top
        for ((region, tapped) in listOf("1" to false, "*" to true)) {
            server = restartStandInServerWith(server, folder, "pages/config.txt") { it.replace("F|IN;ID=CONFIG;|", "F|IN;ID=CONFIG;|LI;ID=rrida;TO=P_CONFIG_RRIDA;VU=$region;|") }
            UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = true
            server.hold("stream:CONFIG")
            val main = passStartupGate(startMainActivity().get())
            idleMainUntil { findInTree<TabBarModule>(main)!!.subviews.isNotEmpty() }
            server.release("stream:CONFIG")
            idleMainUntil { (PopupManager.getTopPopup() as? HintBubble)?.alpha == 1f }
            val hint = PopupManager.getTopPopup() as HintBubble
            val bar = findInTree<TabBarModule>(main)!!
            val sports = findInTree<SportsTabItem>(bar)!!.globalRect
            assertTrue("$region: ${hint.globalRect} over $sports", findInTree<RacingTabBarItem>(bar) != null && hint.globalRect.left >= 0
                    && Math.abs(hint.globalRect.centerX() - sports.centerX()) <= 1 && hint.globalRect.bottom == bar.globalRect.top)
            if (tapped) touch(hint)
            repeat(if (tapped) 5 else 35) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            assertFalse(hint.isAttachedToWindow)
        }
    }

    @Test
    fun theTabIconsKeepTheirSizeOnceTheStartIsOver() {
        val main = passStartupGate(startMainActivity().get())
        // past the startup gate's last step, which puts the main module in place again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val tabBar = findInTree<TabBarModule>(main)!!
        for (tab in tabBar.subviews.map { it as BaseTabItem<*> }) {
            val icon = findInTree<BitmapImageView>(tab)!!
            // 28 high (ICON_SIZE), inside the tab's 36 high icon container, on screen as in layout
            assertEquals(28f, icon.height)
            assertEquals((28 * ComponentView.scale).toInt(), icon.bottom - icon.top)
            assertEquals((28 * ComponentView.scale).toInt(), icon.right - icon.left)
        }
    }

    @Test
    fun theMyBetsTabShowsTheOpenBetsCountOfTheSession() {
        // the demo user's session is kept from an earlier run: the program starts logged in
        logInDemo(server)
        val main = passStartupGate(startMainActivity().get())
        // the badge follows the session topic's CONFIG, whose PK is the user's open bets (users.txt: 2)
        val badge = { findInTree<MyBetsTabBarItem>(main)?.let { findInTree<OpenBetsView>(it) } }
        idleMainUntil { badge()?.labelText == "2" }
        val shown = badge()!!
        GlobalState.user.setLoggedIn(false)
        assertTrue(shown.visible)
        assertEquals("2", shown.labelText)
    }

    @Test
    fun aSessionWithSportsRestrictedBeforeTheTabsComeStillGetsItsTabBarWhenTheDataHasNoCasinoTab() {
        // the session's config restricts sports (SPR) and is in before the tab data (held until then), which has no casino tab
        GlobalState.store.removeStem(ConfigKey.RaceRegionID.key)
        GlobalState.store.removeStem("#TB#")
        server = restartStandInServerWith(server, folder, "pages/config.txt") { it.replace("F|IN;ID=CONFIG;|", "F|IN;ID=CONFIG;|LI;ID=spr;TO=P_CONFIG_SPR;VU=1;|") }
        server.hold("/apptabbarapi/v2/getdata")
        try {
            val activity = startMainActivity().get()
            passStartupGate(activity)
            // past the startup gate's last step, which puts the main module in place again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val screen = activity.window.decorView
            idleMainUntil { GlobalState.session?.valueFor(ConfigKey.SportsRestricted) != null }
            server.release("/apptabbarapi/v2/getdata")
            idleMainUntil { findInTree<TabBarModule>(screen)?.subviews?.isNotEmpty() == true }
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            assertEquals(listOf(NavigationTab.HOME, NavigationTab.SPORTS, NavigationTab.INPLAY, NavigationTab.MYBETS, NavigationTab.OFFERS),
                findInTree<TabBarModule>(screen)!!.subviews.map { (it as BaseTabItem<*>).tabType })
        } finally {
            GlobalState.store.removeStem(ConfigKey.SportsRestricted.key)
            TabBarModule.setSportsRestrictionHandled(false)
        }
    }

    @Test
    fun theTabsAreAskedForTheSessionsRacingRegion() {
        // no tabs loaded yet, as in a new process (an earlier test's stay in the store, and are not asked for again)
        GlobalState.store.removeStem("#TB#")
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { findInTree<TabBarModule>(main)?.subviews?.isNotEmpty() == true }
        // the session's racing region, from the sports configuration (RACING_REGION_ID), which the tab bar checks racing against
        assertEquals("1", GlobalState.user.racingRegionId)
        val asked = server.received("/apptabbarapi/v2/getdata")
        assertTrue(asked.isNotEmpty())
        assertEquals(listOf<String>(), asked.filterNot { "rrid=1&" in it })
    }
}
