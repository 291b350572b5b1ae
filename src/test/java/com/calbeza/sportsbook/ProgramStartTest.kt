package com.calbeza.sportsbook

import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Paths
import testsupport.startMainActivity

/** The program's start: App from the manifest, then MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        // The site the app talks to, through its own setting
        GlobalState.config.domain = URL(server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun startServesTheSitePagesThroughTheLocalProxy() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = startMainActivity().get()
        assertSame(activity, App.currentActivity)

        waitFor { GlobalState.store.port != null }
        // The web views' request, answered while the main thread keeps running the proxy's callbacks
        var body: String? = null
        Thread {
            val page = URL("http://127.0.0.1:${GlobalState.store.port}/").openConnection() as HttpURLConnection
            body = "${page.responseCode} " + page.inputStream.bufferedReader().readText()
        }.start()
        waitFor { body != null }
        assertTrue(body!!.startsWith("200 "))
        assertTrue(body!!.contains("Stand-in site page."))
        assertEquals(1, server.received("/").size)
    }
}
