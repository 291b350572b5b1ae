package com.calbeza.loginlib.oauth

import android.content.Intent
import android.net.Uri
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.loginlib.oauth.messagehandler.OAuthMembersMessageHandler
import com.calbeza.sportsbook.EmptyDeepLinkActivity
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import testsupport.startStandInServer
import testsupport.startMainActivity

/** Sign-in with an outside provider: the members page asks for it, the provider's answer comes back through the app's deep link. */
@RunWith(RobolectricTestRunner::class)
class OAuthReturnTest {

    private lateinit var server: StubServer
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var page: BridgedWebView

    @Before
    fun start() {
        server = startStandInServer()
        main = startMainActivity()
        // A members page that has loaded, with the OAuth handler on its messages
        page = BridgedWebView(main.get()).apply { suspended = false; initialised = true }
    }

    @After
    fun stop() = server.stop()

    /**
     * Each call builds a new handler on the page and sends it a NAV_OAUTH payload of the standard
     * type carrying [url], which may be null; the second argument is an empty JSON object.
     */
    private fun pageAsks(url: String?) = OAuthMembersMessageHandler(page)
        .handleMessage(OAuthMembersMessageHandler.Payload(message = "NAV_OAUTH", url = url, type = OauthType.STANDARD.value), "{}")

    /**
     * Falls back to an empty string when nothing has been evaluated, so contains() can run and the
     * assertion message is never null.
     */
    private fun lastScript() = shadowOf(page.webview).lastEvaluatedJavascript ?: ""

    @Test
    fun providersCodeGoesBackToThePageThatAsked() {
        pageAsks("https://provider.example/authorize?client=app")

        // the provider's page opens outside the app
        assertEquals("https://provider.example/authorize?client=app", shadowOf(main.get()).nextStartedActivityForResult.intent.dataString)
        // the provider sends the user back to the app's deep link, whose activity hands it on and closes
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("${server.baseUrl()}/oauth/external/callback?code=c0de"))
        val trampoline = Robolectric.buildActivity(EmptyDeepLinkActivity::class.java, link).create().get()
        assertTrue(trampoline.isFinishing)
        // The intent the trampoline started is handed to the already running main activity, and
        // that activity answers the page that asked.
        main.newIntent(shadowOf(trampoline).nextStartedActivity)

        assertTrue(lastScript(), lastScript().contains("\"message\":\"NAV_OAUTH_COMPLETE\""))
        assertTrue(lastScript(), lastScript().contains("\"code\":\"c0de\""))
    }

    @Test
    fun aDeepLinkWithoutACodeIsDropped() {
        // The callback holds an error but no code, so the trampoline closes without starting
        // anything.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("${server.baseUrl()}/oauth/external/callback?error=denied"))
        val trampoline = Robolectric.buildActivity(EmptyDeepLinkActivity::class.java, link).create().get()

        assertTrue(trampoline.isFinishing)
        assertEquals(null, shadowOf(trampoline).nextStartedActivity)
    }

    @Test
    fun aRequestWithoutTheProvidersPageIsAnsweredWithAnError() {
        // With a null URL the handler answers the page with an unknown error and opens nothing for
        // result.
        pageAsks(null)

        assertTrue(lastScript(), lastScript().contains("\"error\": \"unknown\""))
        assertEquals(null, shadowOf(main.get()).nextStartedActivityForResult)
    }
}
