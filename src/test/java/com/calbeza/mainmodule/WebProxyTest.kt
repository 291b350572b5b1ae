/*
 * Starts MainActivity, which opens a local HTTP proxy and publishes its port in
 * GlobalState.store.port. Each test fetches through that port on a worker thread while the main
 * looper is idled. Counting requests at the StubServer shows the caching: a repeated "/" is
 * answered by the proxy, and "/gen6cacheclear/" sends the next "/" to the server again.
 * "/gen6proxy/?url=" fetches the URL it names.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import testsupport.startMainActivity

/** The local web proxy that MainActivity starts, which serves the web views from the site. */
@RunWith(RobolectricTestRunner::class)
class WebProxyTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        startMainActivity()
        // Without this wait, get would build a URL with "null" as its port.
        idleMainUntil { GlobalState.store.port != null }
    }

    @After
    fun stop() = server.stop()

    /** "<code> <body>", or "failed" when the proxy closes the connection without an answer. */
    private fun get(path: String): String {
        // Null means the worker thread has not finished yet; both an answer and "failed" end the
        // wait below.
        var result: String? = null
        Thread {
            result = try {
                // For an error status, HttpURLConnection's inputStream throws IOException, so
                // error replies also come back as "failed".
                val page = URL("http://127.0.0.1:${GlobalState.store.port}$path").openConnection() as HttpURLConnection
                "${page.responseCode} " + page.inputStream.bufferedReader().readText()
            } catch (e: IOException) {
                "failed"
            }
        }.start()
        // The proxy's callbacks run on the main thread
        idleMainUntil { result != null }
        return result!!
    }

    @Test
    fun sitePageIsKeptUntilTheCacheIsCleared() {
        val first = get("/")
        assertTrue(first.startsWith("200 ") && first.contains("Stand-in site page."))
        assertEquals(first, get("/"))
        // Two fetches but one server request: the second page came from the proxy's cache.
        assertEquals(1, server.received("/").size)

        assertTrue(get("/gen6cacheclear/").startsWith("200 "))
        assertEquals(first, get("/"))
        // The body is unchanged, but the count rises to 2, so the clear made the proxy fetch
        // again.
        assertEquals(2, server.received("/").size)
    }

    @Test
    fun proxyPathFetchesTheUrlItNamesAndRefusesOneThatIsNoUrl() {
        // Encoded so the target's own "?" and "=" stay inside the url parameter.
        val target = URLEncoder.encode("${server.baseUrl()}/appconfigapi/android/cardconfigroute?version=1", "UTF-8")
        val routes = get("/gen6proxy/?url=$target")
        assertTrue(routes, routes.startsWith("200 ") && routes.contains("cardConfigRoute"))

        assertEquals("failed", get("/gen6proxy/?url=not-a-url"))
    }
}
