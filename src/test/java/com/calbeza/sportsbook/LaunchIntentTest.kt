/*
 * Starts MainActivity through startMainActivity against a stub server that is created before and
 * stopped after every test. It checks what happens to launch and re-opening intents. Shortcuts are
 * held on MainActivity until taken once, static intent listeners get intents that re-open the app,
 * and links pick the navigation tab. The tab tests pass the startup gate first, then wait until a
 * card appears in the view tree before checking AppNavigationManager's current tab.
 */
package com.calbeza.sportsbook

import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.InPlayCard
import com.calbeza.mainmodule.ShortcutType
import com.calbeza.mainmodule.SportsCard
import config.ConfigStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.passStartupGate
import testsupport.startStandInServer
import testsupport.startMainActivity

/** What MainActivity does with the intent it is launched or re-opened with, from the program's start. */
@RunWith(RobolectricTestRunner::class)
class LaunchIntentTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun homeScreenShortcutIsHandedToTheMainModuleOnce() {
        val intent = MainActivity.createShortcutIntent(RuntimeEnvironment.getApplication(), ShortcutType.IN_PLAY)
        startMainActivity(intent)
        // takePendingShortcut returns the stored shortcut and clears it, so the second call gives
        // null.
        assertEquals(ShortcutType.IN_PLAY, MainActivity.takePendingShortcut())
        assertNull(MainActivity.takePendingShortcut())
    }

    @Test
    fun shortcutWithAnUnknownNameIsIgnored() {
        // The shortcut extra names no ShortcutType, so nothing may be left pending.
        val intent = Intent(Intent.ACTION_VIEW).putExtra(ShortcutType.SHORTCUT_KEY, "NO_SUCH_TAB")
        startMainActivity(intent)
        assertNull(MainActivity.takePendingShortcut())
    }

    @Test
    fun reopeningIntentReachesTheRegisteredListeners() {
        val controller = startMainActivity()
        val received = ArrayList<Intent>()
        val listener = object : IntentListener {
            override fun onNewIntent(intent: Intent) { received.add(intent) }
        }
        // Listeners are static, so this one is removed in finally; otherwise it would outlive a
        // failed assertion.
        MainActivity.addIntentListener(listener)
        try {
            val callback = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("${server.baseUrl()}/oauth/external/callback?code=1"))
            controller.newIntent(callback)
            // Intent does not override equals, so this passes only if the listener got the very
            // same intent object.
            assertEquals(listOf(callback), received)
            // A shortcut arriving while the app runs is kept for the main module as well
            controller.newIntent(MainActivity.createShortcutIntent(controller.get(), ShortcutType.SEARCH))
            assertEquals(ShortcutType.SEARCH, MainActivity.takePendingShortcut())
        } finally {
            MainActivity.removeIntentListener(listener)
        }
    }

    @Test
    fun notificationLinkToAnInPlayPageOpensTheInPlayTab() {
        val main = passStartupGate(startMainActivity(Intent().putExtra("link", "${server.baseUrl()}/#/IP/")).get(), homePage = false)
        // The card is waited for first, then the tab is checked and HomeCard must be absent.
        idleMainUntil { findInTree<InPlayCard>(main) != null }
        assertEquals(NavigationTab.INPLAY, AppNavigationManager.instance.currentTab)
        assertNull("home was not shown instead", findInTree<HomeCard>(main))
    }

    @Test
    fun aColdStartFromTheSportsShortcutOpensTheSportsTab() {
        val intent = MainActivity.createShortcutIntent(RuntimeEnvironment.getApplication(), ShortcutType.SPORTS)
        val main = passStartupGate(startMainActivity(intent).get(), homePage = false)
        idleMainUntil { findInTree<SportsCard>(main) != null }
        assertEquals(NavigationTab.SPORTS, AppNavigationManager.instance.currentTab)
        assertNull("home was not shown instead", findInTree<HomeCard>(main))
    }

    @Test
    fun aLinkGivenToTheRunningProgramOpensItsTab() {
        val controller = startMainActivity()
        val main = passStartupGate(controller.get())
        // Waits for the config to finish so that the link is handled by the fully started program.
        idleMainUntil { ConfigStore.instance.isFinished() }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${server.baseUrl()}/sb/#/IP/")))
        idleMainUntil { findInTree<InPlayCard>(main) != null }
        assertEquals(NavigationTab.INPLAY, AppNavigationManager.instance.currentTab)
        assertNotNull("the in-play tab is on screen", findInTree<InPlayCard>(main))
    }

    @Test
    fun anInPlayEventsLinkGivenToTheRunningProgramOpensTheEventFoundInTheInPlayOverview() {
        val controller = startMainActivity()
        passStartupGate(controller.get())
        idleMainUntil { ConfigStore.instance.isFinished() }
        // a notification's link to the stand-in's in-play event 131 (tennis, classification 13), handed to the in-play tab
        val pages = pagesNavigatedBy { controller.newIntent(Intent().putExtra("link", "/IP/EV131C13/")) }
        // Exactly one navigation, to the event page in its in-play overview form.
        assertEquals(listOf("#IP#EV131C13+OC;IT=OVE131;"), pages)
    }
}
