/*
 * Opens a QuickDepositWebView as an urgent popup, with an amount of 25.0, the numbers 2 and 7, and
 * two lambdas that append closed or completed to events. members posts a message straight into the
 * webview's Members handler, then lets the posted work run. The tests check the address loaded,
 * the reply to IFRAME_LOADED, and that finishing, cancelling or timing out without a handshake
 * each fire exactly one callback and detach the view.
 */
package com.calbeza.quickdepositmodule

import android.os.Looper
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.startStandInServer
import java.time.Duration

/** The deposit iframe page: what it loads, the members messages that end it, and the handshake timeout. */
@RunWith(RobolectricTestRunner::class)
class QuickDepositWebViewTest {

    private lateinit var server: StubServer
    /**
     * Kept in order, so the assertions pin both which callbacks fired and how many times.
     */
    private val events = mutableListOf<String>()
    private lateinit var view: QuickDepositWebView

    @Before
    fun open() {
        server = startStandInServer()
        // as QuickDepositView.onDeposit opens it
        view = showAsPopup { QuickDepositWebView(it, 25.0, 2, 7, { events += "closed" }, { events += "completed" }) }
    }

    @After
    fun stop() {
        PopupManager.removePopup(view, 0f)
        server.stop()
    }

    private fun members(message: String) {
        view.webview.messageHandlers.postMessage(JsMessageType.Members.getMessageName(), message)
        runPosted()
    }

    /**
     * Advances the looper clock 100 ms past the view's own TIMEOUT_MS, so the timeout has surely
     * fired.
     */
    private fun afterTimeout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickDepositWebView.TIMEOUT_MS + 100))

    @Test
    fun loadsTheDepositPageAndAFinishedDepositEndsIt() {
        val url = shadowOf(view.webview.webview).lastLoadedUrl
        assertTrue(url, url.startsWith("${server.baseUrl().trimEnd('/')}/defaultapi/upuiba?pageid=105&pmid=7&"))
        // The constructor's 25.0 and 2 show up as ma=25.0 and do=2, and its 7 as pmid=7 in the
        // prefix above.
        assertTrue(url, url.contains("&ma=25.0&do=2&spt=3&"))

        members("""{"message":"IFRAME_LOADED"}""")
        assertEquals("window.postMessage({ message: \"IFRAME_HOSTED\"})", shadowOf(view.webview.webview).lastEvaluatedJavascript)
        // Once the handshake is done, letting the timeout pass must fire neither callback.
        afterTimeout()
        assertTrue(events.isEmpty())

        members("""{"message":"DEPOSIT_FINISHED"}""")
        assertEquals(listOf("completed"), events)
        assertNull(view.parent)
    }

    @Test
    fun cancellingClosesThePage() {
        members("""{"message":"IFRAME_LOADED"}""")
        members("""{"message":"DEPOSIT_CANCELLED"}""")
        assertEquals(listOf("closed"), events)
        assertNull(view.parent)
    }

    @Test
    fun withoutTheHandshakeThePageGivesWayToTheDepositPage() {
        assertFalse(view.handshakeCompleted)
        // With no IFRAME_LOADED ever sent, the timeout alone marks the handshake completed, calls
        // the closing callback and detaches the view.
        afterTimeout()
        assertTrue(view.handshakeCompleted)
        assertEquals(listOf("closed"), events)
        assertNull(view.parent)
    }
}
