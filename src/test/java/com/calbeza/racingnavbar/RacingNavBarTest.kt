/*
 * Feeds record strings through a MessageParser into GlobalState.store under the topic #ARM#
 * followed by a market style. It then builds a RacingNavBarView 360 wide, with a delegate that
 * records each selection, and hands it the stored stem along with the page data it starts on.
 * races walks the view's layout tree for OfferRace nodes. The first test taps a race through its
 * tapHandler. The second swaps in a logger that keeps only ERROR messages.
 */
package com.calbeza.racingnavbar

import com.calbeza.gen6.data.SilentLogger
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.racingnavbarcommon.NavBarSelectionListener
import logging.EntryType
import logging.LogLevel
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The race nav bar of a racing card, built from a meeting's page data; a tapped race switches the card. */
@RunWith(RobolectricTestRunner::class)
class RacingNavBarTest {

    /**
     * One parser per test instance, shared by every submit in that test.
     */
    private val parser = MessageParser("T")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun submit(record: String, topic: String) {
        // single() requires the record string to parse into exactly one update; the no-op lambda
        // ignores submitUpdate's completion. Idling afterwards runs anything the store posted.
        parser.submitUpdate(parser.parseMessage(record.toByteArray(), topic).single(), topic, topic, false) {}
        idle()
    }

    /**
     * Depth-first: an OfferRace is taken without looking inside it, and any other node is searched
     * recursively, so races come back in child order.
     */
    private fun LayoutNode.races(): List<RacesNavBar.OfferRace> =
        children.flatMap { if (it is RacesNavBar.OfferRace) listOf(it) else it.races() }

    /**
     * For example, race(2, "13:30") builds a Q2 record with ID R2, page data #AB#F2#, time 13:30
     * and name Race 2, closed by '|'.
     */
    private fun race(id: Int, time: String) =
        "Q2;ID=R$id;${ComponentRegistry.pageData}=#AB#F$id#;${ComponentRegistry.raceTime}=$time;${ComponentRegistry.raceName}=Race $id;|"

    private fun navBarFor(style: String, selected: MutableList<String>): RacingNavBarView {
        // Every call stores a meeting with races 1 and 2 under a topic made from the style, so
        // each style gets its own stem.
        submit("F|Q0;ID=C1;|Q1;ID=M1;${ComponentRegistry.style}=$style;|" + race(1, "13:00") + race(2, "13:30"), "#ARM#$style")
        val nav = RacingNavBarView(RuntimeEnvironment.getApplication())
        // The width is set before onStemChanged, so the bar builds its contents at 360.
        nav.width = 360f
        nav.delegate = object : NavBarSelectionListener {
            override fun racingNavBarItemSelected(pageData: String, left: Boolean, previousPageData: String) {
                selected += "$previousPageData -> $pageData"
            }
        }
        // The !! fails if submit stored nothing under that topic; #AB#F1# is the page data the bar
        // treats as current.
        nav.onStemChanged(GlobalState.store.findStem("#ARM#$style")!!, "#AB#F1#")
        idle()
        return nav
    }

    @Test
    fun aMeetingsRacesAreShownAndATappedRaceIsSelected() {
        GlobalState.logger = SilentLogger
        val selected = mutableListOf<String>()
        val nav = navBarFor("ri", selected)

        assertTrue(nav.children.single() is MeetingRaces)
        val races = nav.races()
        assertEquals(listOf("#AB#F1#", "#AB#F2#"), races.map { it.pageData })
        // the race of the card's page data starts selected
        assertTrue(races[0].active)
        assertFalse(races[1].active)

        val now = SystemClock.uptimeMillis()
        // A bare ACTION_UP at (5, 5), with equal down and event times, is the only event the
        // handler is given; !! fails if the race has no handler.
        races[1].tapHandler!!(Tap(Point2(5f, 5f), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0)))
        idle()

        assertEquals(listOf("#AB#F1# -> #AB#F2#"), selected)
        // Read from the class rather than the instance, so this value is shared by every
        // RacingNavBarView.
        assertEquals("#AB#F2#", RacingNavBarView.lastPageData)
        assertTrue(races[1].active)
        assertFalse(races[0].active)
    }

    @Test
    fun aMarketStyleWithNoPageIsLoggedAndShowsNothing() {
        val logged = mutableListOf<String>()
        // Kotlin delegation passes every other Logger member to SilentLogger; only log is
        // replaced, and it keeps ERROR-level messages alone.
        GlobalState.logger = object : Logger by SilentLogger {
            override fun log(message: String, level: LogLevel, metaData: Map<String, String>, errorType: String,
                             stackTrace: Array<StackTraceElement>?, entryType: EntryType?, throwable: Throwable?) {
                if (level == LogLevel.ERROR) logged += message
            }
        }
        val nav = navBarFor("zz", mutableListOf())
        assertTrue(nav.children.isEmpty())
        // Filtering on the Market prefix lets other errors logged while building pass without
        // failing the test.
        assertEquals(listOf("Market not found for SY Code"), logged.filter { it.startsWith("Market") })
        // pages per market style; the top races bar is a meeting page of its own
        assertTrue(navBarFor("rg", mutableListOf()).children.single() is TopRacesNavBar)
    }

}
