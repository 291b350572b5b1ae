package com.calbeza.core.data.startup

import testsupport.startStandInServer
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfiguration
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import startupflow.StartUpFlow
import stubserver.StubServer

/** The startup progress (green screen dots) and readiness, as the sports configuration arrives. */
@RunWith(RobolectricTestRunner::class)
class StartupControllerTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = server.stop()

    /**
     * Polls for up to ten seconds, idling the main looper so posted work runs and sleeping briefly
     * so background threads can finish; on timeout it just returns and the assertions report the
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * replayCache.last() throws if the flow holds no value, so these expect the flow to replay a
     * value from the moment it is created.
     */
    private fun StartUpFlow.progress() = priority.replayCache.last()
    private fun StartUpFlow.isReady() = ready.replayCache.last()

    @Test
    fun sportsConfigurationFromTheServerMakesStartupReadyAndAdvancesIt() {
        val startup = StartupProvider.createStartup()
        assertFalse(startup.isReady())

        // past the page's first configuration, a reload asks the server
        SportsConfiguration.initial = false
        GlobalState.sportsConfig.reload()
        waitFor { startup.isReady() && startup.progress() >= 50 }

        assertTrue(startup.isReady())
        assertTrue(startup.progress() >= 50)
        assertEquals(1, server.received("/defaultapi/sports-configuration").size)
    }

    @Test
    fun unreadableConfigurationAdvancesStartupButDoesNotMakeItReady() {
        val startup = StartupProvider.createStartup()

        // The checks follow with no wait, so the progress step is expected as soon as onData
        // returns.
        GlobalState.sportsConfig.onData("not json".toByteArray())

        assertTrue(startup.progress() >= 50)
        assertFalse(startup.isReady())
    }
}
