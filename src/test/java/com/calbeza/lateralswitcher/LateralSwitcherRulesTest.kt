package com.calbeza.lateralswitcher

import android.os.Looper
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.SilentLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rules of the sub-page header's swiping: virtual-sports pages are skipped, unknown topics refused. */
@RunWith(RobolectricTestRunner::class)
class LateralSwitcherRulesTest {

    private val parser = MessageParser("T")

    @Before
    fun quiet() {
        GlobalState.logger = SilentLogger
    }

    private fun submit(record: String, topic: String) {
        parser.submitUpdate(parser.parseMessage(record.toByteArray(), topic).single(), topic, topic, false) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fixture(id: Int, pageData: String = "#AC#B1#C1#D19#E$id#") =
        "Q1;ID=E$id;${ComponentRegistry.TOPIC}=E$id;${ComponentRegistry.pageId}=P$id;${ComponentRegistry.pageData}=$pageData;${ComponentRegistry.label}=Fixture $id;|"

    @Test
    fun aVirtualSportsPageIsNotSwipedToAndAnUnknownTopicIsRefused() {
        submit("F|Q0;ID=C2;|" + fixture(4) + fixture(5, "6VE5") + fixture(6), "C2")
        val competition = GlobalState.store.findStem("E6")!!.parent!!

        val switcher = LateralSwitcher2(RuntimeEnvironment.getApplication())
        switcher.onNavigate(competition, null, "E6")
        val topics = switcher.swipeTopics
        assertEquals(listOf("#AC#B1#C1#D19#E4#", "#AC#B1#C1#D19#E6#", null), listOf(topics.left, topics.current, topics.right))

        // a topic that names no page is refused, and the header keeps its page
        assertFalse(switcher.selectItemByTopic("E9"))
        assertEquals("#AC#B1#C1#D19#E6#", switcher.swipeTopics.current)
    }
}
