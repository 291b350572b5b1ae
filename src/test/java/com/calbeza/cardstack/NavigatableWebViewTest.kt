/*
 * Checks how NavigatableWebView handles a members page's navigation and downloads under
 * Robolectric. URL overrides are read back from the shadow application's queue of started
 * activities. PDF downloads are read from the shadow DownloadManager's recorded requests. Page
 * loading is read from a DelegatingWebViewClient wrapped around the view. Each test makes its own
 * view from the shared application context.
 */
package com.calbeza.cardstack

import android.app.DownloadManager
import android.os.Environment
import android.webkit.CookieManager
import com.calbeza.gen6.ui.DelegatingWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Members pages: links to other apps open the app, statements download to Downloads; a page counts as loading from its start to its end. */
@RunWith(RobolectricTestRunner::class)
class NavigatableWebViewTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anAppLinkOpensTheAppButThePageCannotPickItsComponent() {
        val view = NavigatableWebView(app)

        assertTrue(view.shouldOverrideUrl("bankid:///?autostarttoken=t1&redirect=null", true))
        assertEquals("bankid:///?autostarttoken=t1&redirect=null", shadowOf(app).nextStartedActivity.dataString)

        // The intent URI names both a package and a component; the started intent keeps the
        // package but has no component, so it targets the wallet app rather than a class inside
        // it.
        assertTrue(view.shouldOverrideUrl("intent://pay#Intent;scheme=wallet;package=com.example.wallet;component=com.example.wallet/.Inner;end", true))
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.wallet", started.`package`)
        assertNull(started.component)
    }

    @Test
    fun aWebLinkThatOnlyMentionsAnAppSchemeLoadsInThePage() {
        val view = NavigatableWebView(app)

        // Returning false leaves the https URL to the web view even though its query contains
        // intent:, and the empty activity queue shows that nothing was launched.
        assertFalse(view.shouldOverrideUrl("https://members.example/members/help?return=intent:home", true))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aStatementDownloadsToDownloadsWithThePageCookiesAndOtherFilesAreLeftToThePage() {
        val view = NavigatableWebView(app)
        CookieManager.getInstance().setCookie("localhost", "pstk=s1")
        val listener = NavigatableWebView.PDFDownloadListener(app, view)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))

        // not a statement or tax form: the page keeps it
        listener.onDownloadStart("https://members.example/docs/terms.pdf", "ua", null, "application/pdf", 10)
        // Both URLs are PDFs of the same MIME type and only the statement URL is queued, so the
        // choice rests on the URL, not the type.
        assertEquals(0, downloads.requestCount)

        listener.onDownloadStart("https://members.example/members/statement/pdf?month=11", "ua", null, "application/pdf", 10)
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://members.example/members/statement/pdf?month=11", request.uri.toString())
        assertEquals("application/pdf", request.mimeType)
        assertTrue(request.destination.path!!.contains(Environment.DIRECTORY_DOWNLOADS))
        // Headers are name/value pairs, and the name must be exactly lowercase cookie for this
        // match.
        assertTrue(request.requestHeaders.any { it.first == "cookie" && it.second.contains("pstk=s1") })
    }

    @Test
    fun aPageIsLoadingFromItsStartUntilItFinishes() {
        val client = DelegatingWebViewClient(NavigatableWebView(app))
        assertFalse(client.isLoading)

        client.onPageStarted(null, "https://members.example/members", null)
        assertTrue(client.isLoading)
        client.onPageFinished(null, "https://members.example/members")
        assertFalse(client.isLoading)
    }
}
