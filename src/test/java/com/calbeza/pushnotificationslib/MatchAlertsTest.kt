package com.calbeza.pushnotificationslib

import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.WebViewMessageBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Match alerts chosen in a page are kept on the device and the kept list is sent back to the page. */
@RunWith(RobolectricTestRunner::class)
class MatchAlertsTest {

    private fun alert(types: Int) =
        """{"ClassificationId":1,"Timeout":0,"Subscriptions":[{"alertKey":"goals","alertTypes":$types,"inPlayFixtureId":101}]}"""

    /** A page whose match-alert messages reach the app, as on a tab's web view, and that hears the kept alerts. */
    private fun pageWithMatchAlerts(): WebFooterView {
        GlobalState.logger = SilentLogger
        val app = RuntimeEnvironment.getApplication()
        UserPreferences.initPreferences(app)
        val page = WebFooterView(app)
        page.onFirstAttach()
        page.initialised = true
        page.suspended = false
        // as the tab web views' handlers are installed
        MatchAlertsBridge.MatchAlertsDelegates.register(MatchAlertsBridge.MatchAlertsWebHandler(app, page))
        WebViewMessageBridge(page).postMessage(updated)
        return page
    }

    private val updated = NativeCallbacks.nameOf(NativeAppCallback.PushNotificationsAlertsUpdated)

    @Test
    fun anAlertSetInThePageIsKeptAndOneSwitchedOffIsDropped() {
        val page = pageWithMatchAlerts()

        page.dispatchMessage(JsMessageType.MatchAlertsUpdated, "", alert(1).toByteArray())
        val kept = UserPreferences.getAdditionalPref<PushPreferences>().classificationSubscriptions.single()
        assertEquals(1, kept.classificationId)
        assertEquals(101, kept.subscriptions.single().inPlayFixtureId)
        val script = shadowOf(page.webview).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("$updated(\"") && script.contains("101"))

        // the same fixture with no alert types left: nothing is kept for the sport
        page.dispatchMessage(JsMessageType.MatchAlertsUpdated, "", alert(0).toByteArray())
        assertTrue(UserPreferences.getAdditionalPref<PushPreferences>().classificationSubscriptions.isEmpty())
    }

    @Test
    fun anUpdateWithNoSubscriptionsForAKeptSportLeavesItsAlertKept() {
        val page = pageWithMatchAlerts()
        page.dispatchMessage(JsMessageType.MatchAlertsUpdated, "", alert(1).toByteArray())

        page.dispatchMessage(JsMessageType.MatchAlertsUpdated, "", """{"ClassificationId":1,"Timeout":0,"Subscriptions":[]}""".toByteArray())
        assertEquals(101, UserPreferences.getAdditionalPref<PushPreferences>().classificationSubscriptions.single().subscriptions.single().inPlayFixtureId)
    }
}
