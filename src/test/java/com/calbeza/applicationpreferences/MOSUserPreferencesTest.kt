package com.calbeza.applicationpreferences

import testsupport.startStandInServer
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The member's data that the menu shows (unread messages, "my offers"), asked of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MOSUserPreferencesTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        // After ten seconds the loop gives up, so a call that never returns fails fetch's
        // assertion instead of hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun fetch(prefs: MOSUserPreferences) {
        var finished = false
        CoroutineScope(Dispatchers.IO).launch { prefs.getMosUserData(); finished = true }
        waitFor { finished }
        assertTrue(finished)
    }

    @Test
    fun refusedRequestKeepsTheValuesAndStillReturns() {
        // logged out: the server refuses the members API
        val prefs = MOSUserPreferences().apply { messageCount = 3 }
        fetch(prefs)

        assertFalse(prefs.displaySportsMyOffers)
        assertEquals(3, prefs.messageCount)
        assertEquals(1, server.received("/moswrapperapi/v2getuserdata").size)
    }
}
