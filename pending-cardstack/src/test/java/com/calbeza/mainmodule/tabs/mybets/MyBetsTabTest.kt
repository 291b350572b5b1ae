package com.calbeza.mainmodule.tabs.mybets

import android.os.Looper
import android.view.ViewGroup
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The my-bets tab of a logged-in user opens the open-bets page, which the local proxy serves from the stand-in site. */
@RunWith(RobolectricTestRunner::class)
class MyBetsTabTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() {
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        server.stop()
    }

    @Test
    fun aLoggedInUserGetsTheOpenBetsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMainUntil { GlobalState.store.port != null }
        CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
        LoginManager2().loginWithCredentials("demo", "demo-pass-1", false)
        idleMainUntil { GlobalState.lazyHandlerTwo.isLoggedIn }

        val tab = MyBetsTab2(activity)
        activity.addContentView(tab, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        tab.height = 640f
        idleMainUntil { tab.webView.currentURL.isNotEmpty() }

        assertEquals("http://localhost:${GlobalState.store.port}/#/MB/", tab.webView.currentURL)
        // logged in: the page's pane is shown, not the login prompt
        assertTrue(tab.foundation.subviews.any { it is MyBetsWebPage })
        assertFalse(tab.foundation.subviews.any { it is MyBetsLoginView })

        // what the web view loads is the stand-in site's page, through the local proxy
        var body: String? = null
        Thread {
            val page = URL(tab.webView.currentURL).openConnection() as HttpURLConnection
            body = "${page.responseCode} " + page.inputStream.bufferedReader().readText()
        }.start()
        idleMainUntil { body != null }
        assertTrue(body!!.startsWith("200 "))
        assertTrue(body!!.contains("Stand-in site page."))
    }
}
