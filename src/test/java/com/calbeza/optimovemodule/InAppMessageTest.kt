package com.calbeza.optimovemodule

import android.os.Looper
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.mainmodule.WebViewMessageBridge
import com.optimove.android.optimobile.InAppMessageInterceptorCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.calbeza.mainmodule.HomeCard
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughTheHeader
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity
import testsupport.startStandInServer

/** An in-app message that the SDK holds is shown only when the page, asked first, says "now"; after a login (and its reload) it is put to the page. */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {

    @Test
    fun thePageDecidesWhetherAnInAppMessageIsShown() {
        GlobalState.logger = SilentLogger
        val page = WebFooterView(RuntimeEnvironment.getApplication())
        // The page is put into the ready, unsuspended state that a live tab has before anything is
        // posted to it.
        page.onFirstAttach()
        page.initialised = true
        page.suspended = false
        // The page is attached to the shared module instance under "Home", so the interceptor
        // built below evaluates its ask on this page.
        OptimoveModule.instance.attachWebView(page, "Home")
        val ask = NativeCallbacks.nameOf(NativeAppCallback.CanPresentInAppMessage)
        // The page registers the callback name itself, so the expected script in the assertion is
        // built from exactly this name.
        WebViewMessageBridge(page).postMessage(ask)
        val answers = ArrayList<String>()
        val answer = object : InAppMessageInterceptorCallback {
            override fun show() { answers.add("show") }
            override fun suppress() { answers.add("suppress") }
        }
        val interceptor = OptimoveModule.OptimoveInAppInterceptor(OptimoveModule.instance)

        // Worked example: the tag "campaign=promo" becomes communication_type_id "promo", and
        // send_id "send-7" becomes message_id "send-7" in the evaluated script.
        interceptor.processMessage(JSONObject("""{"tags":"campaign=promo","optimoveMetricsContext":{"send_id":"send-7"}}"""), answer)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""$ask({ "communication_type_id": "promo", "message_id": "send-7"})""", shadowOf(page.webview).lastEvaluatedJavascript)

        // The reply carries the same message_id as the ask. The action "now" is what turns into
        // the show() call.
        page.dispatchMessage(JsMessageType.PresentInAppMessageResult, "", """{"action":"now","message_id":"send-7"}""".toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
        // a later message the page discards is held back
        interceptor.processMessage(JSONObject("""{"tags":"campaign=promo","optimoveMetricsContext":{"send_id":"send-8"}}"""), answer)
        shadowOf(Looper.getMainLooper()).idle()
        // The action "discard" for send-8 turns into suppress().
        page.dispatchMessage(JsMessageType.PresentInAppMessageResult, "", """{"action":"discard","message_id":"send-8"}""".toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
        // There is one answer per message, in the order the page replied.
        assertEquals(listOf("show", "suppress"), answers)
    }

    @Test
    fun anInAppMessageAfterALoginThroughTheHeaderIsPutToThePage() {
        val server = startStandInServer()
        try {
            val main = passStartupGate(startMainActivity().get())
            // The callback is registered after the login because the login reloads the page.
            logInThroughTheHeader(main, "demo", "demo-pass-1")
            val home = findInTree<HomeCard>(main)!!.webView
            // the page offers the callback that asks it, and a message comes
            val ask = NativeCallbacks.nameOf(NativeAppCallback.CanPresentInAppMessage)
            postFromPage(home, JsMessageType.CallbackRegistration.getMessageName(), ask)
            OptimoveModule.OptimoveInAppInterceptor(OptimoveModule.instance).processMessage(
                JSONObject("""{"tags":"campaign=promo","optimoveMetricsContext":{"send_id":"send-9"}}"""),
                object : InAppMessageInterceptorCallback { override fun show() {}; override fun suppress() {} })
            // Other scripts are evaluated during startup and login, so the wait is for one that
            // starts with the ask. orEmpty covers the case where nothing has been evaluated yet.
            idleMainUntil { shadowOf(home.webview).lastEvaluatedJavascript.orEmpty().startsWith(ask) }
            assertEquals("""$ask({ "communication_type_id": "promo", "message_id": "send-9"})""", shadowOf(home.webview).lastEvaluatedJavascript)
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for later tests.
            server.stop()
        }
    }
}
