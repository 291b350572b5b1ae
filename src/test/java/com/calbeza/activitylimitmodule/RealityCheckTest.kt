package com.calbeza.activitylimitmodule

import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Application
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.logInAtStandInServer
import testsupport.startStandInServer
import java.net.URL

/** The reality check: when the session's time limit runs out the server is told, or the page shows the alert itself. */
// A plain Application: the reality check hangs off MainModule, which is not in the build yet, and App's
// start lets Crashlytics end the JVM when Firebase's installation thread fails during a test this long.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealityCheckTest {

    private lateinit var server: StubServer
    private val scripts = mutableListOf<String>()
    private val page = object : ActivityLimitDelegate {
        override fun activityLimitModuleDismissed(callback: String) {}
        override fun runScriptWithArgument(callback: String) { synchronized(scripts) { scripts.add(callback) } }
    }

    @Before
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // what App's start makes, which this plain application does not run: the stored preferences and the default site's config
        UserPreferences.initPreferences(context)
        GlobalState.config = ConnectionConfig(null, URL("https://www.sportsbook.example"), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
        server = startStandInServer()
        CookieStoreManager.getInstance().init(context)
        CookieStoreManager.getInstance().setActiveUrl(URL(server.baseUrl()))
        GlobalState.user.setLoggedIn(true)
        ActivityLimitManager.getInstance().addDelegate(page)
    }

    @After
    fun stop() {
        ActivityLimitManager.getInstance().removeDelegate(page)
        GlobalState.user.setLoggedIn(false)
        server.stop()
    }

    /** Limits as the sports configuration gives them: a 60-minute limit with one second left. */
    private fun startLimits(activityLimit: String) =
        ActivityLimitManager.getInstance().startLimits(null, "1", activityLimit, "0", "0")

    private fun alertPosts() = server.received("/sessionactivityapi/activityalert").filter { it.contains("action=alert") }

    @Test
    fun timeRunningOutTellsTheServerTheAlertIsDue() {
        logInAtStandInServer(server)
        startLimits("60")
        idleMainUntil { alertPosts().isNotEmpty() }

        assertEquals(1, alertPosts().size)
        // the server took it, so the page shows the alert from the server's side
        assertTrue(scripts.isEmpty())
    }

    @Test
    fun refusedAlertIsShownByThePageItself() {
        // no members session: the server refuses the alert
        startLimits("60")
        idleMainUntil { synchronized(scripts) { scripts.isNotEmpty() } }

        assertEquals(1, alertPosts().size)
        assertTrue(scripts.single().startsWith(NativeAppCallback.ShowRealityCheck.callbackName + "('"))
    }

    @Test
    fun noLimitStartsNoTimer() {
        startLimits("0")
        val later = System.currentTimeMillis() + 2_000
        idleMainUntil { System.currentTimeMillis() > later }

        assertTrue(alertPosts().isEmpty())
        assertTrue(scripts.isEmpty())
    }
}
