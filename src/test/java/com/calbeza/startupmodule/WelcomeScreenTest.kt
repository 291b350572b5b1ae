package com.calbeza.startupmodule

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.cardconfig.CardConfigLoader
import app.cardconfig.ConnectionConfig
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.pagesNavigatedBy
import java.net.URL
import java.nio.file.Paths

/** The welcome page's open-account bar: a tap opens the configured account link on the members page and hides the page. */
@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
        GlobalState.config = ConnectionConfig(null, URL(server.baseUrl()), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun openAccountTapOpensTheConfiguredLinkOnTheAccountPage() {
        val links = CardConfigLoader.getInstance()
        links.fetchConfigs()
        waitFor { links.getUrlById(WebLinkId.OPENACCOUNT).isNotEmpty() }

        var hidden = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = WelcomeScreen(activity)
        page.delegate = object : StartupCallbacks2 {
            override fun onClose() {}
            override fun onCancelled() {}
            override fun hide() { hidden = true }
        }
        ComponentView(activity).addChild(page)
        shadowOf(Looper.getMainLooper()).idle()

        val time = SystemClock.uptimeMillis()
        val navigated = pagesNavigatedBy { page.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))) }

        assertEquals(listOf(links.getUrlById(WebLinkId.OPENACCOUNT) + "&pd=%23%2FOA%2F"), navigated)
        assertTrue(links.getUrlById(WebLinkId.OPENACCOUNT).contains("/members/openaccount"))
        assertTrue(hidden)
    }
}
