package com.calbeza.applicationpreferences

import android.os.Looper
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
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
import java.net.URL
import java.nio.file.Paths
import java.time.Duration

/** The member's data that the menu shows (unread messages, "my offers"), asked of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MOSUserPreferencesTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
        GlobalState.config = ConnectionConfig(null, URL(server.baseUrl()), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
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
