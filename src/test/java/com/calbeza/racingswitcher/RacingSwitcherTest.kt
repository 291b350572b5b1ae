package com.calbeza.racingswitcher

import android.os.Looper
import com.calbeza.cardstack.RaceType
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.MessageParser
import com.calbeza.gen6.data.SilentLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import switcher.MenuDelegate

/** The racing card's meeting switcher: its header shows the race of the card's page data, and a race chosen in the menu goes to the card. */
@RunWith(RobolectricTestRunner::class)
class RacingSwitcherTest {

    private val parser = MessageParser("T")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun race(id: Int) = "Q2;ID=R$id;${ComponentRegistry.pageData}=#AB#F$id#;${ComponentRegistry.name}=Race $id;|"

    @Test
    fun theMeetingSwitcherShowsThePageDatasRaceAndPassesAChosenRaceOn() {
        GlobalState.logger = SilentLogger
        val topic = "#ARM#other"
        parser.submitUpdate(parser.parseMessage(("F|Q0;ID=C2;|Q1;ID=M2;|" + race(3) + race(4)).toByteArray(), topic).single(), topic, topic, false) {}
        idle()
        val meeting = GlobalState.store.findStem(topic)!!

        val card = SwitcherCard(RuntimeEnvironment.getApplication(), false)
        val chosen = mutableListOf<String>()
        card.delegate = object : MenuDelegate {
            override fun onPageDataChanged(pageData: String) { chosen += pageData }
        }
        card.load(meeting, "#AB#F3#", RaceType.fromPageData("#AB#F3#"))
        assertEquals("Race 3", card.header.racingItem.cardTitle.text)

        // a topic that names no race of the meeting is refused and the shown race stays
        assertFalse(card.selectItemByTopic("#AB#F9#"))
        assertEquals("Race 3", card.header.racingItem.cardTitle.text)

        // the meeting's race menu reports the race picked in it to the card
        val menu = SwitcherPage2(RuntimeEnvironment.getApplication(), false)
        menu.delegate = card
        menu.setRaceData(meeting, "#AB#F3#", RaceType.fromPageData("#AB#F3#"))
        menu.selectPageData("#AB#F4#")
        idle()

        assertEquals(listOf("#AB#F4#"), chosen)
        assertEquals("Race 4", card.header.racingItem.cardTitle.text)
    }
}
