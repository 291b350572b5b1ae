package com.calbeza.brazemodule

import android.os.Looper
import com.braze.models.inappmessage.InAppMessageSlideup
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.InAppMessageOperation
import com.calbeza.brazemodule.extensions.CustomInAppMessageActionListener
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.mainmodule.WebViewMessageBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An in-app message that arrives while the page shows a priority message is kept back unasked;
 * afterwards the page is asked and, when it answers "now", the message is handed back and shown.
 */
@RunWith(RobolectricTestRunner::class)
class BrazeInAppMessageTest {

    @Test
    fun aPriorityMessageHoldsBackAnInAppMessageUntilThePageSaysNow() {
        GlobalState.logger = SilentLogger
        GlobalState.user.setLoggedIn(true)
        try {
            BrazeModule.initialise()
            val page = WebFooterView(RuntimeEnvironment.getApplication())
            page.onFirstAttach()
            page.initialised = true
            page.suspended = false
            BrazeModule.attachWebView(page, "Home")
            val ask = NativeCallbacks.nameOf(NativeAppCallback.BrazeCanPresentInAppMessage)
            WebViewMessageBridge(page).postMessage(ask)
            val listener = CustomInAppMessageActionListener(RuntimeEnvironment.getApplication())
            val message = InAppMessageSlideup().apply {
                jsonObject = JSONObject("""{"trigger_id":"iam-1"}""")
                extras = mapOf("communication_type_id" to "promo")
            }

            page.dispatchMessage(JsMessageType.BrazeWillDisplayPriorityMessage, "", ByteArray(0))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(InAppMessageOperation.DISPLAY_LATER, listener.beforeInAppMessageDisplayed(message))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(page.webview).lastEvaluatedJavascript)

            page.dispatchMessage(JsMessageType.BrazeDidFinishPriorityMessageDisplay, "", ByteArray(0))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(InAppMessageOperation.DISPLAY_LATER, listener.beforeInAppMessageDisplayed(message))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("""$ask({ "communication_type_id": "promo", "message_id": "iam-1"})""", shadowOf(page.webview).lastEvaluatedJavascript)

            page.dispatchMessage(JsMessageType.BrazePresentInAppMessageResult, "", """{"action":"now","message_id":"iam-1"}""".toByteArray())
            shadowOf(Looper.getMainLooper()).idle()
            // handed back to Braze, which (with no activity here) keeps it for the next activity
            assertSame(message, BrazeInAppMessageManager.getInstance().unregisteredInAppMessage)
            assertEquals(InAppMessageOperation.DISPLAY_NOW, listener.beforeInAppMessageDisplayed(message))
        } finally {
            GlobalState.user.setLoggedIn(false)
        }
    }
}
