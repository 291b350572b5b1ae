package com.calbeza.openaccountmodule

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.calbeza.formlib.FieldDataReadOnly
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.JsMessageBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Web registration: the members site's join pages inside the open-account screen, and what they ask of the app. */
@RunWith(RobolectricTestRunner::class)
class OpenAccountWebViewTest {

    private lateinit var server: StubServer
    private lateinit var root: FrameLayout
    private lateinit var screen: OpenAccountView2

    @Before
    fun start() {
        server = startStandInServer()
        openAccountHost().let { root = it.first; screen = it.second }
    }

    @After
    fun stop() = server.stop()

    private fun webField(endpoint: String): OpenAccountWebView = OpenAccountWebView(root.context).also { field ->
        field.stem = TopicStem().also { stem ->
            stem.stemData = AttributeBlock().apply { putString(ComponentRegistry.endpointKey(), endpoint) }
        }
        root.addView(field)
        idleMainUntil { true }
    }

    /**
     * Searches depth-first and returns the first WebView, or null if there is none under view.
     */
    private fun webView(view: View): WebView? =
        if (view is WebView) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** A message as the members page posts it through the JS interface. */
    private fun post(field: OpenAccountWebView, json: String) {
        // The cast throws ClassCastException if some other object is registered under this name.
        val bridge = shadowOf(webView(field)!!).getJavascriptInterface("androidMessageHandlers") as JsMessageBridge
        bridge.postMessage("members", json)
        idleMainUntil { true }
    }

    @Test
    fun joinPageIsLoadedFromTheMembersSiteAndGetsTheSavedNativeData() {
        // A native step saved earlier
        screen.handleFormResult(null, listOf(FieldDataReadOnly("username", "newplayer", true)), null)

        val field = webField("/openaccount/join")
        assertEquals("${server.baseUrl()}/openaccount/join", shadowOf(webView(field)!!).lastLoadedUrl)

        // Asks for the username field's saved value, to be returned through the named callback.
        post(field, """{"message":"MEMBERS_OPEN_ACOUNT_GET_DATA","callback":"window.oaData","fieldIds":"username"}""")
        idleMainUntil { shadowOf(webView(field)!!).lastEvaluatedJavascript != null }

        val script = shadowOf(webView(field)!!).lastEvaluatedJavascript
        // The reply calls the given callback with the value "newplayer", saved by the earlier
        // handleFormResult.
        assertTrue(script, script.startsWith("window.oaData("))
        assertTrue(script, script.contains("newplayer"))
    }

    @Test
    fun finishedWebJoinContinuesAtTheFormOfTheRouteItNames() {
        // the registration's steps (forms), the first shown
        root.addView(screen)
        // Builds two steps with style oaf and ids "1" and "12", so id "12" sits at index 1.
        screen.handleFormResult(TopicStem().also { topic -> listOf("1", "12").forEach { id -> topic.childList.add(TopicStem().also {
            it.stemData = AttributeBlock().apply { putString(ComponentRegistry.style, "oaf"); putString(ComponentRegistry.id, id) }
        }) } }, null, null)
        val field = webField("/openaccount/join")

        // nativeRouteId "12" should move the screen to the step with that id, which is index 1
        // here. formIndex and currentFormId are read on the class, not on the instance.
        post(field, """{"message":"MEMBERS_OPEN_ACOUNT_COMPLETE","nativeRouteId":"12","sessionId":"tok-1"}""")
        idleMainUntil { OpenAccountView2.formIndex == 1 }

        assertEquals("12", OpenAccountView2.currentFormId)
        assertEquals(1, OpenAccountView2.formIndex)
    }

    @Test
    fun stepWithoutAnAddressSkipsToTheNextStep() {
        var skipped = false
        val field = OpenAccountWebView(root.context).also { f ->
            f.stem = TopicStem()
            // The skip hook is set before the view is attached, so it is in place for whatever
            // attaching triggers.
            f.submitForm = { skipped = true }
        }
        root.addView(field)
        idleMainUntil { skipped }

        assertTrue(skipped)
        // Nothing was loaded into the WebView, since the stem names no endpoint.
        assertNull(shadowOf(webView(field)!!).lastLoadedUrl)
    }
}
