/*
 * Checks that RacingPage loads its web page with a WebPageScreen placeholder in its view tree and
 * drops the placeholder once the page posts PageRenderEnd. It also checks that the tab answers the
 * page's registered callbacks by running scripts in its web view, which the RecordingWebView
 * shadow records. Each test builds its tab through TabTest's showTab. Each uses idleMainUntil to
 * run the main looper until a condition holds before asserting.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.calbeza.cardstack.RacingSelections
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.RecordingWebView
import testsupport.postFromPage
import testsupport.findInTree
import testsupport.idleMainUntil
import com.calbeza.gen6.navigation.NavigationTab

/** The racing tab loads the racing page behind a placeholder screen, which goes once the page has rendered; the page's messages reach the tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class RacingTabTest : TabTest() {

    @Test
    fun theRacingTabLoadsTheRacingPageBehindItsPlaceholder() {
        val tab = showTab<RacingPage>(NavigationTab.RACING)
        // The address is built from the port in GlobalState.store, so the check holds whichever
        // port the run gets.
        assertEquals("http://localhost:${GlobalState.store.port}/#/AS/B2488/", shadowOf(tab.webView.webview).lastLoadedUrl)
        assertNotNull(findInTree<WebPageScreen>(tab))

        // the page says it has rendered
        tab.webView.messageHandlers.postMessage(JsMessageType.PageRenderEnd.getMessageName(), "")
        idleMainUntil { findInTree<WebPageScreen>(tab) == null }
        assertNull(findInTree<WebPageScreen>(tab))
    }

    @Test
    fun theRacingPageGetsItsScriptsBackAndItsSelectionIsKept() {
        val tab = showTab<RacingPage>(NavigationTab.RACING)
        // The recorded scripts are shared on the shadow class, so earlier output is cleared and
        // only answers to the messages below count.
        RecordingWebView.scripts.clear()
        // The order matters: answers[2] is the SendActiveTab name checked below.
        val answers = listOf(NativeAppCallback.SetCCRMOfferStatus, NativeAppCallback.SetPlatformID, NativeAppCallback.SendActiveTab).map { NativeCallbacks.nameOf(it) }
        // the page registers its callbacks (as on load), renders, asks for the active tab and picks selections
        answers.forEach { postFromPage(tab.webView, JsMessageType.CallbackRegistration.getMessageName(), it) }
        postFromPage(tab.webView, JsMessageType.PageRenderEnd.getMessageName(), "")
        postFromPage(tab.webView, JsMessageType.GetActiveTab.getMessageName(), "")
        postFromPage(tab.webView, JsMessageType.RacingSelectionsUpdated.getMessageName(), "12,34,au")
        // Keeps the answers' order, taking those names some recorded script starts with, so the
        // list equals answers only once all three are answered.
        val answered = { answers.filter { name -> RecordingWebView.scripts.any { it.startsWith(name) } } }
        idleMainUntil { answered() == answers }

        assertEquals(answers, answered())
        // The active-tab answer calls the SendActiveTab callback with the string "Racing".
        assertTrue(RecordingWebView.scripts.contains("${answers[2]}(\"Racing\");"))
        // The message "12,34,au" is kept as the ids 12 and 34 with the flags true and false.
        assertEquals(RacingSelections(listOf("12", "34"), true, false), tab.racingSelections)
    }
}
