/*
 * Checks how a sortOrderChanged message, parsed into SortOrderMessage, picks a stat handler and
 * how that handler totals a Fixture. Records are parsed by MessageParser and registered as stems
 * in GlobalState.store. A Fixture is built on a stem, given a handler, and must have setSortOrder
 * called before total is read. The handler is looked up by order name first and by sort order type
 * second. An orderType the code does not know resolves to COMPETITION.
 */
package com.calbeza.overviewstatsmodule

import com.calbeza.gen6.data.SilentLogger
import android.os.Looper
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.reflect.full.createInstance

/** In-play sort orders: the page's sortOrderChanged message picks a stat handler that totals each fixture. */
@RunWith(RobolectricTestRunner::class)
class SortOrderTest {

    private val parser = MessageParser("T")

    @Before
    fun quiet() {
        GlobalState.logger = SilentLogger
    }

    /** Applies a record of [topic] to the stem registry, as the pull and push processors do (stems register under their TO topic). */
    private fun submit(record: String, topic: String) {
        // Each record must parse to exactly one message, and single() fails otherwise. It is
        // submitted with the same topic as both source and target. The looper is idled because the
        // registry update lands on the main thread.
        parser.submitUpdate(parser.parseMessage(record.toByteArray(), topic).single(), topic, topic, false) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stem(topic: String): TopicStem = GlobalState.store.findStem(topic)!!

    private fun sortOrder(json: String) = JsonUtil.fromString(json, SortOrderMessage::class.java)

    /**
     * A handler class is looked up by order name, and if none is found, by sort order type. The !!
     * fails the test when neither matches. createInstance needs a constructor that takes no
     * required arguments.
     */
    private fun handlerFor(message: SortOrderMessage) =
        (StatHandlerRegistry.getHandlersByName()[message.order] ?: StatHandlerRegistry.statHandlersByType[message.sortOrderType])!!.createInstance()

    @Test
    fun totalGoalsFollowTheStreamedScore() {
        val message = sortOrder("""{"classification":1,"orderType":"special","orderName":"Total goals","order":"TotalGoals"}""")
        SortOrderCache.sortOrderMessages[message.classification] = message
        val score = ComponentRegistry.Instance.Score
        // The score 2-1 is what the TotalGoals handler sums to 3 below.
        submit("F|EV;ID=E1;${ComponentRegistry.TOPIC}=E1;$score=2-1;|", "P1")

        val fixture = Fixture(null, stem("E1"))
        fixture.handler = handlerFor(message)
        fixture.handler!!.setSortOrder(message.sortOrderType, message.order)
        assertEquals(3.0, fixture.total!!, 0.0)

        // a stream update of the score re-totals the fixture
        submit("U|EV;$score=4-1;|", "E1")
        assertEquals(5.0, fixture.total!!, 0.0)
    }

    @Test
    fun gamesPlayedAddsTheGamesOfEverySet() {
        val message = sortOrder("""{"classification":13,"orderType":"special","orderName":"Games played","order":"GamesPlayed"}""")
        // The set scores 6-4 and 3-2 add up to 6+4+3+2 = 15 games.
        submit("F|EV;ID=E3;${ComponentRegistry.TOPIC}=E3;${ComponentRegistry.STEM_DATA_SCORES}=6-4,3-2;|", "P4")

        val fixture = Fixture(null, stem("E3"))
        fixture.handler = handlerFor(message)
        fixture.handler!!.setSortOrder(message.sortOrderType, message.order)
        assertEquals(15.0, fixture.total!!, 0.0)
    }

    @Test
    fun statDifferenceReadsTheOverviewStatsOfTheFixture() {
        val message = sortOrder("""{"classification":13,"orderType":"stat-difference","orderName":"Aces","order":"S1"}""")
        assertEquals(StatType.STAT_DIFF, message.sortOrderType)
        // The overview stats stem OVSF77 holds S1 as "3,10". The next record links fixture E2 to
        // it through OverviewStatsId 77.
        submit("F|EV;ID=S77;${ComponentRegistry.TOPIC}=OVSF77;${ComponentRegistry.getInstanceS1()}=3,10;|", "P2")
        submit("F|EV;ID=E2;${ComponentRegistry.TOPIC}=E2;${ComponentRegistry.Instance.OverviewStatsId}=77;|", "P3")

        val fixture = Fixture(null, stem("E2"))
        // statKey names the stat the handler reads, here S1. The difference of 10 and 3 gives the
        // expected 7.
        fixture.statKey = message.order
        fixture.handler = handlerFor(message)
        fixture.handler!!.setSortOrder(message.sortOrderType, message.order)
        assertEquals(7.0, fixture.total!!, 0.0)
    }

    @Test
    fun anUnknownOrderTypeSortsByCompetition() {
        // a misspelt type is not an error: the list keeps its competition order
        assertEquals(StatType.COMPETITION, sortOrder("""{"classification":1,"orderType":"stat-totl","order":"S1"}""").sortOrderType)
        // A message with no orderType at all also resolves to COMPETITION.
        assertEquals(StatType.COMPETITION, sortOrder("""{"classification":1}""").sortOrderType)
    }

}
