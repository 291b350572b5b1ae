package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules of the sub-page header's swiping: virtual-sports pages are skipped, unknown topics refused. */
@RunWith(RobolectricTestRunner::class)
class LateralSwitcherRulesTest {

    @Before
    fun quiet() {
        GlobalState.logger = SilentLogger
    }

    @Test
    fun aVirtualSportsPageIsNotSwipedToAndAnUnknownTopicIsRefused() {
        submitPage("F|Q0;ID=C2;|" + fixture(4) + fixture(5, "6VE5") + fixture(6), "C2")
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
