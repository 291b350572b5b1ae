package com.calbeza.brazemodule

import android.os.Looper
import com.braze.Braze
import com.braze.configuration.BrazeConfigurationProvider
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
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.WebViewMessageBridge
import com.calbeza.applicationpreferences.HintPreferences
import com.calbeza.gen6.util.UserPreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.logInThroughHeader
import testsupport.passStartupGate
import testsupport.runSitePageScript
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import java.io.File

/**
 * Braze is set up after the login of a user in one of its enabled countries. An in-app message that arrives while the
 * page shows a priority message is kept back unasked; afterwards the page is asked and, when it answers "now", the
 * message is handed back and shown.
 */
@RunWith(RobolectricTestRunner::class)
class BrazeInAppMessageTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun brazeIsSetUpAfterTheLoginOfAUserInAnEnabledCountry() {
        // a user with a Braze id, whose country (the stand-in's, 197) is among Braze's enabled countries
        val data = standInDataCopy(folder)
        File(data, "users.txt").appendText("user|name=bria|password=bria-pass-1|balance=5.00|currency=GBP|uqid=u-bria|brazeId=braze-bria|authenticationMethods=\"Standard\"\n")
        File(data, "http/appconfigapi/android/brazeconfig.json").apply { writeText(readText().replace("\"enabledcountries\":\"\"", "\"enabledcountries\":\"12,197\"")) }
        val server = startStandInServer(data.toPath())
        try {
            // a user who has seen the tour hint, which would otherwise come up over the form
            UserPreferences.getAdditionalPref<HintPreferences>().tourHintEnabled = false
            val main = passStartupGate(startMainActivity().get())
            val home = findInTree<HomeCard>(main)!!
            val reloads = shadowOf(home.webView.webview).reloadInvocations
            logInThroughHeader(main, "bria", "bria-pass-1")
            // the login reloads the page, whose script posts the user's flash vars (with the Braze id)
            idleMainUntil { shadowOf(home.webView.webview).reloadInvocations > reloads }
            runSitePageScript(home)
            // Braze applies a configuration at its next getInstance once the instance running at configure has read that it
            // had no key of its own, which it does in the background (the module's lifecycle listener asks on the next start)
            idleMainUntil { Braze.getInstance(main.context); Braze.getConfiguredApiKey(BrazeConfigurationProvider(main.context)) != null }

            assertEquals("stub-key", Braze.getConfiguredApiKey(BrazeConfigurationProvider(main.context)))
        } finally {
            server.stop()
        }
    }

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

    @Test
    fun anInAppMessageWithNoTriggerIdIsDiscarded() {
        GlobalState.logger = SilentLogger
        GlobalState.user.setLoggedIn(true)
        try {
            BrazeModule.initialise()
            val listener = CustomInAppMessageActionListener(RuntimeEnvironment.getApplication())
            // a message that Braze hands over without a trigger id
            val message = InAppMessageSlideup().apply { extras = mapOf("communication_type_id" to "promo") }

            assertEquals(InAppMessageOperation.DISCARD, listener.beforeInAppMessageDisplayed(message))
        } finally {
            GlobalState.user.setLoggedIn(false)
        }
    }
}
