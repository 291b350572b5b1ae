package com.calbeza.atozmenumodule

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.time.Duration
import testsupport.passStartupGate
import testsupport.startMainActivity

/** The Sports A-Z as the sports tab shows it (AtoZMenuView with the tab's web view): the list fed by #AL#, a picked sport's page loaded. */
@RunWith(RobolectricTestRunner::class)
class AtoZMenuTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    private lateinit var page: WebFooterView

    @Before
    fun start() {
        server = startStandInServer()
        val activity = startMainActivity().get()
        passStartupGate(activity)
        root = FrameLayout(activity)
        activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // as SportsCard joins it: the A-Z view on the tab, given the tab's web view
        val atoZ = AtoZMenuView(activity)
        page = WebFooterView(activity)
        root.addView(atoZ)
        atoZ.attachWebView(page)
    }

    @After
    fun stop() {
        settle()
        server.stop()
    }

    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    private fun rows(view: View): List<AtoZClassificationItem> = when (view) {
        is AtoZClassificationItem -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pickedSportFromTheListLoadsItsPage() {
        idleMainUntil { rows(root).isNotEmpty() }
        val tennis = rows(root).first { it.id == "13" }
        assertTrue(rows(root).map { it.id }.containsAll(listOf("1", "13")))

        tennis.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))
        settle()

        assertTrue(tennis.active)
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B13/", shadowOf(page.webview).lastLoadedUrl)
    }

    @Test
    fun aSportPickedAfterTheListWasShownAgainOpensItsRow() {
        idleMainUntil { rows(root).isNotEmpty() }
        // the list taken off the screen and shown again, as a switch to another tab and back does
        val atoZ = root.getChildAt(0)
        root.removeView(atoZ)
        root.addView(atoZ)
        val tennis = rows(root).first { it.id == "13" }

        // tennis picked elsewhere (a sports page link hands it to the menu's broadcaster)
        AtoZMenuStyles.sharedStyle.selectClassification("13")
        settle()

        assertTrue(tennis.active)
    }
}
