package com.calbeza.mainmodule

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.atozmenumodule.AtoZClassificationItem
import com.calbeza.atozmenumodule.ChangeSportTooltipView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.tabbarmodule.SportsTabItem
import com.calbeza.tabbarmodule.TabBarModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.calbeza.gen6.navigation.NavigationTab
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity
import testsupport.touch
import java.time.Duration

/**
 * The sports tab: the A-Z page from the local site, then the sport page the page asks for (navigateWithinSports);
 * its A-Z list of the stand-in's sports, a picked sport's page, the list opened again from the picked row.
 */
@RunWith(RobolectricTestRunner::class)
class SportsTabTest : TabTest() {

    @Test
    fun sportsTabShowsTheAtoZPageThenTheSportThePageAsksFor() {
        val tab = showTab<SportsCard>(NavigationTab.SPORTS)
        val page = tab.webView.webview
        assertEquals("http://localhost:${GlobalState.store.port}/#/AZ/", shadowOf(page).lastLoadedUrl)

        tab.webView.dispatchMessage(JsMessageType.NavigateWithinSports, "#AS#B13#", ByteArray(0))
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B13/", shadowOf(page).lastLoadedUrl)
    }

    private fun rows(view: View): List<AtoZClassificationItem> = when (view) {
        is AtoZClassificationItem -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The tab's A-Z list once the sports (#AL#) are in and laid out. */
    private fun atoZList(tab: SportsCard): List<AtoZClassificationItem> {
        idleMainUntil { rows(tab).isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return rows(tab)
    }

    /** A finger lifted on [view], then the clock runs on through its animations. */
    private fun tap(view: ComponentView) {
        view.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
    }

    @Test
    fun theAtoZListShowsEachSportOnceByItsName() {
        val tab = showTab<SportsCard>(NavigationTab.SPORTS)
        // the stand-in's sports (sports.txt), in its order
        assertEquals(listOf("Soccer", "Tennis", "Basketball"), atoZList(tab).map { it.label.text })
    }

    @Test
    fun aTapOnThePickedSportOpensTheListAgainForAnother() {
        val tab = showTab<SportsCard>(NavigationTab.SPORTS)
        val (soccer, tennis) = atoZList(tab)
        tap(soccer)
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B1/", shadowOf(tab.webView.webview).lastLoadedUrl)
        // folded to the picked row: the others are out of sight (and take no tap)
        assertEquals(0f, tennis.alpha)

        tap(soccer)
        assertEquals(1f, tennis.alpha)
        tap(tennis)
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B13/", shadowOf(tab.webView.webview).lastLoadedUrl)
    }

    @Test
    fun onTheFirstVisitAFingerOnASportsRowPicksIt() {
        val main = passStartupGate(startMainActivity().get())
        idleMainUntil { findInTree<SportsTabItem>(main) != null }
        touch(findInTree<SportsTabItem>(main)!!)
        idleMainUntil { findInTree<SportsCard>(main) != null }
        val tab = findInTree<SportsCard>(main)!!
        postFromPage(tab.webView, "ns_appconsolemodule_app.pagerender_end", "")
        touch(atoZList(tab)[1])
        idleMainUntil { shadowOf(tab.webView.webview).lastLoadedUrl!!.endsWith("/B13/") }
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B13/", shadowOf(tab.webView.webview).lastLoadedUrl)
    }

    @Test
    fun aTabSwitchAndBackWithTheChangeSportHintUpShowTheSportsTabAgain() {
        // a first visit: the hint is on (the preference cache outlives a test in this JVM)
        val tab = showTab<SportsCard>(NavigationTab.SPORTS) { UserPreferences.getAdditionalPref<HintPreferences>().hintsEnabled = true }
        tap(atoZList(tab).first())
        idleMainUntil { PopupManager.getTopPopup() is ChangeSportTooltipView }
        assertTrue(PopupManager.getTopPopup() is ChangeSportTooltipView)

        val screen = tab.rootView
        tap(findInTree<TabBarModule>(screen)!!.subviews.first() as ComponentView)
        idleMainUntil { findInTree<HomeCard>(screen) != null }
        assertNull(findInTree<SportsCard>(screen))
        (tab.context as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        idleMainUntil { findInTree<SportsCard>(screen) != null }
        assertNotNull(findInTree<SportsCard>(screen))
        assertFalse(PopupManager.hasPopups())
    }
}
