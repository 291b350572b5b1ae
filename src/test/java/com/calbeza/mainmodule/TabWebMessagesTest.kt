package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testsupport.RecordingWebView
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.passStartupGate
import testsupport.postAtStandInServer
import testsupport.postFromPage
import testsupport.startMainActivity
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.quickdepositmodule.logInDemo

/** The messages every tab's page can post (the handlers the program gives each tab web view), here from the home tab's page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class TabWebMessagesTest : TabTest() {

    private val scripts = ArrayList<String>()
    private lateinit var page: BridgedWebView

    private fun homePage(): BridgedWebView {
        page = findInTree<HomeCard>(passStartupGate(startMainActivity().get()))!!.webView
        return page
    }

    /** Posts as the page's script does and keeps each script the program runs in the page afterwards. */
    private fun fromPage(type: JsMessageType, message: String, until: () -> Boolean) = collectScripts(until) {
        postFromPage(page, type.getMessageName(), message)
    }

    /** Does [action] and keeps each script the program runs in the page afterwards, until [until]. */
    private fun collectScripts(until: () -> Boolean, action: () -> Unit) {
        val before = RecordingWebView.scripts.size
        action()
        idleMainUntil { scripts.apply { clear(); addAll(RecordingWebView.scripts.drop(before)) }; until() }
    }

    @Test
    fun aWatchedPropertySetByThePageIsToldBackToIt() {
        homePage()
        val changed = NativeCallbacks.nameOf(NativeAppCallback.AppConsoleModuleWatchedPropertyChanged)
        // the page registers its callback (as on load), then watches the property
        postFromPage(page, JsMessageType.CallbackRegistration.getMessageName(), changed)
        fromPage(JsMessageType.AppConsoleModuleWatchProperty, "tabPageMode") { true }
        fromPage(JsMessageType.AppConsoleModuleSetProperty, "tabPageMode=compact") { scripts.any { it.startsWith(changed) } }
        assertEquals(listOf("$changed(\"tabPageMode\", \"compact\")"), scripts.filter { it.startsWith(changed) })
    }

    @Test
    fun aPulledTopicIsHandedToThePagesCallback() {
        homePage()
        val pulled: (String) -> Boolean = { it.startsWith("window.pulled(\"#AL#\", ") }
        fromPage(JsMessageType.PullDataProcessorSubscribe, """{"topic":"#AL#","callback":"window.pulled"}""") { scripts.any(pulled) }
        assertTrue(scripts.toString(), scripts.any(pulled))
    }

    @Test
    fun aPublicSubscriptionGetsTheTopicsDataFromTheStream() {
        homePage()
        val pushed: (String) -> Boolean = { it.startsWith("window.pushed(\"20\", \"OVInPlay_1_3\", ") }
        fromPage(JsMessageType.PublicPushSubscribe, """{"topic":"OVInPlay_1_3","callback":"window.pushed"}""") { scripts.any(pushed) }
        // the stand-in's in-play events, sent over the push stream
        assertTrue(scripts.toString(), scripts.any { pushed(it) && "IP=1" in it })
    }

    @Test
    fun aPrivateSubscriptionGetsTheSessionsDataFromTheStream() {
        homePage()
        // the user logs in: the program reloads, the page loads again and subscribes its session's topic
        logInDemo(server)
        GlobalState.user.setLoggedIn(true)
        idleMainUntil { shadowOf(page.webview).reloadInvocations > 0 }
        shadowOf(page.webview).webViewClient.onPageStarted(page.webview, page.url, null)
        val topic = "S_${CookieStoreManager.getInstance().getSessionToken()}"
        // the stand-in's session topic over the private stream, the demo user's name and balance ('=' may come JSON-escaped)
        val pushed: (String) -> Boolean = { it.startsWith("window.pushed(\"20\", \"$topic\", ") && "UN=demo;BA=100.00;CU=GBP;" in it.replace("\\u003d", "=") }
        fromPage(JsMessageType.PrivatePushSubscribe, """{"topic":"$topic","callback":"window.pushed"}""") { scripts.any(pushed) }
        GlobalState.user.setLoggedIn(false)
        assertTrue(scripts.toString(), scripts.any(pushed))
    }

    @Test
    fun aBalanceChangeShowsTheBalanceTheStreamGivesForTheSession() {
        logInDemo(server)
        homePage()
        // a deposit made elsewhere: the server's stored balance of the demo user goes from 100.00 to 125.00
        postAtStandInServer(server, "/moswrapperapi/processquickdepositasync", HttpLoader.ContentType.APPLICATION_JSON, """{"Amount":"25","CV2":"123"}""")
        // the page tells of the change: the app asks the private stream for the session's balance and shows its answer
        val model = GlobalState.user.balanceModel
        fromPage(JsMessageType.BalanceChanged, "{}") { model.balance == "125.00" }
        assertEquals("125.00", model.balance)
    }

    @Test
    fun aTabPageShownAgainIsAskedToReconnectItsPush() {
        homePage()
        val reconnect = NativeCallbacks.nameOf(NativeAppCallback.ReconnectPush)
        postFromPage(page, JsMessageType.CallbackRegistration.getMessageName(), reconnect)
        // the tab's page is put away and shown again
        page.suspended = true
        idleMainUntil { true }
        collectScripts({ "$reconnect()" in scripts }) { page.suspended = false }
        assertTrue(scripts.toString(), "$reconnect()" in scripts)
    }

    @Test
    fun aTabPageShownAgainWhileItReloadsTellsItsListeners() {
        homePage()
        val told = ArrayList<Boolean>()
        page.addDelegate(object : WebBridgeListener { override fun onSuspendChanged(suspended: Boolean) { told.add(suspended) } })
        page.reload()
        idleMainUntil { shadowOf(page.webview).reloadInvocations > 0 }
        // the tab is put away, a script is queued, and the tab is shown again before the reloaded page has started
        page.suspended = true
        idleMainUntil { true }
        page.evaluateJavaScript("window.queued()")
        collectScripts({ told.size == 2 }) { page.suspended = false }
        assertEquals(listOf(true, false), told)
        assertTrue(scripts.toString(), "window.queued()" !in scripts)
    }

    @Test
    fun anExternalCardAskedForByThePageIsNavigatedTo() {
        homePage()
        val pages = pagesNavigatedBy { postFromPage(page, JsMessageType.OpenExternalCard.getMessageName(), "%23AS%23B1%23") }
        assertEquals(listOf("#AS#B1#"), pages)
    }
}
