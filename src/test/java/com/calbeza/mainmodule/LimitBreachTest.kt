package com.calbeza.mainmodule

import android.app.Activity
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.UiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import testsupport.idleMainUntil
import com.calbeza.gen6.net.HttpLoader
import testsupport.assertReadable
import testsupport.findInTree
import testsupport.passStartupGate
import testsupport.postAtStandInServer
import testsupport.startMainActivity
import testsupport.startStandInServer

/** The limit-breach dialogues of a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialogue drawn as a device draws it
class LimitBreachTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        // the user under limits, logged in at the members site (the program keeps the session cookie)
        postAtStandInServer(server, "/loginapi/lp/login", HttpLoader.ContentType.FORM_ENCODED, "txtUNEM=limits&txtPassword=limits-pass-1")
    }

    @After
    fun stop() {
        // The flag is global state, so it is reset here so that a later test does not start logged
        // in.
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    @Test
    fun aBreachDueLongAgoShowsItsDialogueAtTheStartWhichCountsDownAndCloses() {
        // the logged-in user starts the program: the site's configuration requires their breaches, one of them due 40 days ago
        val main = passStartupGate(startMainActivity().get())
        val set = "/greeceresponsiblegamblingapi/setlimitbreaches"
        // The first set call marks that the startup flow has reached the dialogue, and the checks
        // below rely on that.
        idleMainUntil { server.received(set).isNotEmpty() }

        assertEquals(listOf("BreachType=1"), server.received("/greeceresponsiblegamblingapi/createlimitbreach"))
        assertEquals(listOf("SetBreachesSeen=1"), server.received("/greeceresponsiblegamblingapi/getlimitbreachesviewdata"))
        val dialogue = findInTree<DialogueView>(main)!!
        assertEquals("Deposit limit reached", (dialogue.getChildAt(0) as AutosizeTextView).text.toString())
        assertReadable((dialogue.getChildAt(0) as AutosizeTextView).label)
        assertTrue(server.received(set)[0], server.received(set)[0].contains("BreachStatus=2"))

        // the server's 3 s countdown ends: the close is reported
        idleMainUntil { server.received(set).size == 2 }
        assertTrue(server.received(set)[1], server.received(set)[1].contains("BreachStatus=3"))
        assertTrue(server.received(set)[1], server.received(set)[1].contains("UserBreachInformationID=7"))
    }

    @Test
    fun noBreachesAreAskedForWhereTheSiteRequiresNone() {
        GlobalState.user.setLoggedIn(true)
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = ComponentView(activity)
        activity.setContentView(root)
        // Both false and null stand for a site that requires no breaches, so neither call may ask
        // the server anything or add a view to root.
        BreachDialogueManager(root.context, root, false)
        BreachDialogueManager(root.context, root, null)
        // This gives any request the managers started time to reach the server before the looper
        // is drained and checked.
        Thread.sleep(500)
        idleMainUntil { true }

        assertTrue(server.received("/greeceresponsiblegamblingapi/getlimitqueuebreachdetails").isEmpty())
        assertEquals(0, root.childCount)
    }
}
