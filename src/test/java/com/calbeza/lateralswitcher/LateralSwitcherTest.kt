package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.CustomUrlsManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.AutosizeTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.allInTree
import testsupport.idleMainUntil
import testsupport.restartFrameTicker
import testsupport.startMainActivity
import testsupport.startStandInServer

/** The sub-page header of a competition: it shows the page's fixture and offers its neighbours to swipe to. */
@RunWith(RobolectricTestRunner::class)
class LateralSwitcherTest {

    @Before
    fun quiet() {
        // The parser and the views log through GlobalState.logger, so SilentLogger is put there
        // before each test.
        GlobalState.logger = SilentLogger
    }

    @Test
    fun theHeaderSwipesBetweenTheFixturesOfTheCompetition() {
        // fixture(n) makes the page data #AC#B1#C1#D19#En#, so fixtures 1 to 3 give exactly the
        // three strings the swipe assertions expect; the F and Q0 record for C1 leads the batch.
        submitPage("F|Q0;ID=C1;|" + fixture(1) + fixture(2) + fixture(3), "C1")
        val competition = GlobalState.store.findStem("E2")!!.parent!!

        val switcher = LateralSwitcher2(RuntimeEnvironment.getApplication())
        switcher.onNavigate(competition, null, "E2")
        val topics = switcher.swipeTopics
        // E2 is the middle fixture, so both neighbours exist: E1 on the left and E3 on the right.
        assertEquals(listOf("#AC#B1#C1#D19#E1#", "#AC#B1#C1#D19#E2#", "#AC#B1#C1#D19#E3#"), listOf(topics.left, topics.current, topics.right))

        // swiping right opens the next fixture's page: the header moves on with it
        switcher.onNavigate(competition, null, "E3")
        val next = switcher.swipeTopics
        // E3 is the last fixture, so there is no right neighbour (null) and E2 moves to the left
        // slot.
        assertEquals(listOf("#AC#B1#C1#D19#E2#", "#AC#B1#C1#D19#E3#", null), listOf(next.left, next.current, next.right))
    }

    @Test
    fun aLottoSwitcherLoadsItsPageFromTheCustomUrlsAskedAtTheStart() {
        val server = startStandInServer()
        try {
            val activity = startMainActivity().get()
            // The custom URLs fetched at start-up must list the lotto page before the switcher can
            // load it, and they are asked for exactly once.
            idleMainUntil { CustomUrlsManager.findPageEntry("#AS#B6#") != null }
            assertEquals(1, server.received("/appconfigapi/gen6/android/1/customurls/").size)

            // The lotto request carries the page data URL-encoded, so each # appears as %23 in the
            // pd parameter.
            LottoLateralSwitcher(activity).loadPage("#AS#B6#")
            idleMainUntil { server.received("/lottoapi/getdata").isNotEmpty() }
            assertTrue(server.received("/lottoapi/getdata").single().contains("pd=%23AS%23B6%23"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aMatchBetShowsBothParticipantsOfAPlainName() {
        restartFrameTicker()
        // marketType 14 with participants Home v Away: the view splits the plain name into two
        // AutosizeTextView labels, which are checked in order.
        submitPage("F|Q0;ID=C3;|Q1;ID=M1;${ComponentRegistry.TOPIC}=M1;${ComponentRegistry.marketType}=14;${ComponentRegistry.participants}=Home v Away;|", "C3")
        val names = ParticipantNamesView(RuntimeEnvironment.getApplication())
        names.stem = GlobalState.store.findStem("M1")

        names.validate()
        assertEquals(listOf("Home", "Away"), allInTree<AutosizeTextView>(names).map { it.text })
    }

    @Test
    fun aFormRowAndAScoreListRebuiltForNewDataShowOnlyTheNewResults() {
        restartFrameTicker()
        val context = RuntimeEnvironment.getApplication()
        val form = FormGuideView(context)
        form.formData = "W,L,W"
        form.validate()
        // Three results, then one: if the second validate had added to the first row's dots, the
        // count would be 4, not 1.
        form.formData = "L"
        form.validate()
        assertEquals(1, allInTree<FormGuideView.FormDot>(form).size)

        submitPage("F|Q0;ID=C4;|Q1;ID=E7;${ComponentRegistry.TOPIC}=E7;${ComponentRegistry.shortPoints}=6-4,3-6;${ComponentRegistry.shortScore}=2-1;|", "C4")
        val scores = ShortScoreView.ShortScoreList(context)
        scores.stem = GlobalState.store.findStem("E7")
        // The list is detached and given the stem again; any cells kept from the first attach
        // would push the count above 3.
        scores.detachStem()
        scores.stem = GlobalState.store.findStem("E7")
        assertEquals(3, allInTree<ShortScoreView.ShortScoreCell>(scores).size)
    }

    @Test
    fun theBreadcrumbsReplacedLiveIconLetsGoOfTheStem() {
        restartFrameTicker()
        // E8 carries the neutral-venue key set to 1, and the crumb built for it shows a single
        // LateralSwitcherIconView.
        submitPage("F|Q0;ID=C5;|Q1;ID=E8;${ComponentRegistry.TOPIC}=E8;${ComponentRegistry.getNeutralVenueKey()}=1;|", "C5")
        val fixture = GlobalState.store.findStem("E8")
        val crumb = BreadCrumbView(RuntimeEnvironment.getApplication()).apply { stem = fixture; validate() }
        val shown = allInTree<LateralSwitcherIconView>(crumb).single()

        // the stem given again brings a new icon: the one shown before no longer follows the stem
        crumb.apply { stem = fixture; validate() }
        assertNull(shown.stem)
        // The icon is replaced rather than added, so exactly one stays in the crumb's tree.
        assertEquals(1, allInTree<LateralSwitcherIconView>(crumb).size)
    }
}
