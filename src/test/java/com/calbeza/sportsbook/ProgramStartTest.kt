package com.calbeza.sportsbook

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.reporting.ProcessStateReporter
import com.calbeza.loginmodule.LoginManager2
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
import org.robolectric.shadows.ShadowActivityManager
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import logging.EntryType
import logging.LogLevel
import logging.Logger
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer

/** The program's start: App from the manifest, then MainActivity, against the stand-in server; what it reports of the last run, and the state it keeps for the next. */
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

    @Test
    fun aCrashLogTheAppsHandlerWroteIsSentOnTheNextStart() {
        startMainActivity()
        // the main thread dies of an exception: the system hands it to the process's handler, the app's
        val main = Looper.getMainLooper().thread
        main.uncaughtExceptionHandler.uncaughtException(main, IllegalStateException("Stand-in failure"))
        assertTrue(server.received("/api/1/clienterrors/android/appcrash").isEmpty())

        startMainActivity()
        waitFor { server.received("/api/1/clienterrors/android/appcrash").isNotEmpty() }
        assertTrue(server.received("/api/1/clienterrors/android/appcrash").single().startsWith("Error Message: Stand-in failure"))
    }

    @Test
    fun anAnrOfTheLastRunIsLoggedAtTheStartWithTheStateItSaved() {
        val logged = HashMap<String, String>()
        GlobalState.logger = object : Logger by SilentLogger {
            override fun log(message: String, level: LogLevel, metaData: Map<String, String>, errorType: String,
                             stackTrace: Array<StackTraceElement>?, entryType: EntryType?, throwable: Throwable?) {
                metaData["ANR Info"]?.let { logged[message] = it }
            }
        }
        // the system kept the last run's exit: not answering, logged in and in the background on the third tab
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName)
                .setReason(ApplicationExitInfo.REASON_ANR).setDescription("Input dispatching timed out")
                .setProcessStateSummary(byteArrayOf(1, 1, 3, 0)).build())

        startMainActivity()
        val info = logged["ANDROID ANR LOGGED"]!!
        assertTrue(info.contains("Description: Input dispatching timed out"))
        assertTrue(info.contains("IsLoggedIn: 1\nIsBackgrounded: 1\nCurrentTab: 3\nHasUsedBackButton: 0"))
    }

    @Test
    fun theSavedProcessStateFollowsTheLoginAndTheBackground() {
        val program = startMainActivity()
        passStartupGate(program.get())
        CookieStoreManager.getInstance().setActiveUrl(GlobalState.config.domain)
        LoginManager2().loginWithCredentials("demo", "demo-pass-1", false)
        idleMainUntil { GlobalState.lazyHandlerTwo.isLoggedIn }
        assertEquals(listOf<Byte>(1, 0), savedState())

        program.pause()
        assertEquals(listOf<Byte>(1, 1), savedState())
        program.resume()
        assertEquals(listOf<Byte>(1, 0), savedState())
    }

    /** What the app last handed the system to keep for its exit report (setProcessStateSummary): logged in, backgrounded. */
    private fun savedState(): List<Byte> {
        val reporter = ProcessStateReporter::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
        return (reporter.javaClass.getDeclaredField("processState").apply { isAccessible = true }.get(reporter) as ByteArray).take(2)
    }
}
