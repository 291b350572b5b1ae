/*
 * Each test starts a StubServer that serves stubs/data, plus a second server that is started and
 * stopped at once to give a URL with nothing listening. firstReachableDomain answers through a
 * callback, so the helper pumps the main looper and sleeps until an answer comes or ten seconds
 * pass. The first test also checks the failure record kept in UserPreferences and that the live
 * server was probed once.
 */
package com.calbeza.geolocationmodule

import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.util.UserPreferences
import geolocation.LocationResult2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.nio.file.Paths

/** The domain choice of the geolocation service: the first of several domains that answers its probe. */
@RunWith(RobolectricTestRunner::class)
class ReachableDomainFinderTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun firstReachable(urls: List<String>): String? {
        // The sentinel differs from null because null is a real answer, meaning that no domain
        // replied.
        var answer: String? = "none yet"
        ReachableDomainFinder.firstReachableDomain(LocationResult2("US", "NJ"), urls) { answer = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Idling runs callbacks posted to the main looper, and the sleep gives background network
        // work time; past the deadline the sentinel is returned and the assertion fails.
        while (answer == "none yet" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return answer
    }

    @Test
    fun skipsADomainThatDoesNotAnswerAndRecordsIt() {
        val gone = StubServer.start(0, 0, Paths.get("stubs/data"))
        val goneUrl = gone.baseUrl()
        gone.stop()

        assertEquals(server.baseUrl(), firstReachable(listOf(goneUrl, server.baseUrl())))
        // The failure record lives in additionalPrefs under this key, and its last entry is the
        // one this call added.
        val prefs = UserPreferences.additionalPrefs["ReachableDomainFinderPreferences"] as ReachableDomainFinderPreferences
        val log = prefs.failedDomains.last()
        assertEquals(listOf(goneUrl), log.domains)
        assertEquals("NJ", log.state)
        // A single request on /appconfigapi/ shows that the reachable domain was probed only once.
        assertEquals(1, server.received("/appconfigapi/").size)
    }

    @Test
    fun answersNullWhenNoDomainAnswers() {
        val gone = StubServer.start(0, 0, Paths.get("stubs/data"))
        val goneUrl = gone.baseUrl()
        gone.stop()

        assertEquals(null, firstReachable(listOf(goneUrl)))
    }
}
