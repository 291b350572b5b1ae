package app.twilio

import android.Manifest
import android.media.AudioManager
import android.os.Looper
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.TabTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity
import java.time.Duration

/** Phone betting from a page: the page places a call through Twilio Voice, hangs up, and switches the speaker. */
@RunWith(RobolectricTestRunner::class)
class BetCallTest : TabTest() {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var page: WebFooterView
    private val scripts = ArrayList<String>()

    @Before
    fun page() {
        GlobalState.logger = SilentLogger
        page = WebFooterView(app)
        page.onFirstAttach()
        page.initialised = true
        page.suspended = false
        BetCallHandler.getInstance().addWebview(page)
    }

    private fun post(type: JsMessageType, json: String) {
        page.dispatchMessage(type, json, json.toByteArray())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        shadowOf(page.webview).lastEvaluatedJavascript?.let { if (scripts.lastOrNull() != it) scripts.add(it) }
    }

    /** The page's callback, once the page has registered it (as it does on load). */
    private fun registered(callback: NativeAppCallback): String {
        val name = NativeCallbacks.nameOf(callback)
        fromPage(JsMessageType.CallbackRegistration, name)
        return "$name()"
    }

    @Test
    fun theSpeakerIsSwitchedAndItsStateToldToThePage() {
        val audio = app.getSystemService(AudioManager::class.java)!!
        val before = audio.isSpeakerphoneOn

        post(JsMessageType.BetCallToggleSpeaker, "{}")
        assertEquals(!before, audio.isSpeakerphoneOn)

        post(JsMessageType.BetCallIsSpeakerOn, """{"callback":"window.speakerState"}""")
        assertEquals("window.speakerState(${!before})", shadowOf(page.webview).lastEvaluatedJavascript)
    }

    @Test
    fun aCallIsPlacedWithThePermissionAndItsEndIsToldToThePage() {
        // the home tab's page, which the program hands to the bet call handler with its other handlers
        page = findInTree<HomeCard>(passStartupGate(startMainActivity().get()))!!.webView
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val connected = registered(NativeAppCallback.TwilioConnected)
        val disconnected = registered(NativeAppCallback.TwilioDisconnected)
        scripts.clear()

        // a request without the token places no call
        fromPage(JsMessageType.BetCallCall, """{"number":"+441234567890"}""")
        assertEquals(emptyList<String>(), scripts)

        // no voice service answers here: the call is placed and fails to connect, which the page hears
        fromPage(JsMessageType.BetCallCall, """{"number":"+441234567890","token":"call-token"}""")
        assertEquals(listOf(connected), scripts)

        fromPage(JsMessageType.BetCallEndCall, "{}")
        assertEquals(listOf(connected, disconnected), scripts)
    }

    /** A message as the page's script posts it, through the bridge the program gave the page. */
    private fun fromPage(type: JsMessageType, json: String) {
        val before = shadowOf(page.webview).lastEvaluatedJavascript
        postFromPage(page, type.getMessageName(), json)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shadowOf(page.webview).lastEvaluatedJavascript?.takeIf { it != before }?.let { scripts.add(it) }
    }
}
