package com.calbeza.sportsbook

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.startupmodule.GreenScreen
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
import java.time.Duration
import testsupport.findInTree
import testsupport.startMainActivity
import testsupport.startStandInServer

/** The program's start: App from the manifest, then MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        // The site the app talks to, typed in its own settings
        server = startStandInServer()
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

    @Test
    fun holdingTheStartScreensLogoFiveSecondsSendsAReport() {
        val screen = startMainActivity().get().window.decorView
        // the start's green screen comes with the first frame, which runs as the clock moves on
        repeat(10) { if (findInTree<GreenScreen.Logo>(screen) == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val time = SystemClock.uptimeMillis()
        findInTree<GreenScreen.Logo>(screen)!!.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { server.received("/api/1/clienterrors/ots").isNotEmpty() }
        assertEquals(1, server.received("/api/1/clienterrors/ots").size)
    }
}
