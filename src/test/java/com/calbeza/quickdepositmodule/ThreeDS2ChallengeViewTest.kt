/*
 * Opens a ThreeDS2ChallengeView as a popup with a DepositDelegate that records each outcome. Its
 * challenge address, tracking GUID, members host, cv2 and amount are all set before the view is
 * shown. Its first child is the UserAgentWebView into which members messages are posted. The tests
 * check the page address built from these values, the reply to READY, and how DEPOSIT_COMPLETE and
 * CANCELLED end the view.
 */
package com.calbeza.quickdepositmodule

import android.os.Looper
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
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
import testsupport.startStandInServer

/** The 3-D Secure challenge of a card deposit: the members page it loads and how its messages end it. */
@RunWith(RobolectricTestRunner::class)
class ThreeDS2ChallengeViewTest {

    private lateinit var server: StubServer
    /**
     * Appended by the delegate in call order, so a repeated callback would show up as a second
     * entry.
     */
    private val outcomes = mutableListOf<String>()
    private val delegate = object : DepositDelegate {
        override fun onDepositSucceeded() { outcomes += "succeeded" }
        override fun onDepositFailed() { outcomes += "failed" }
    }
    private lateinit var view: ThreeDS2ChallengeView

    @Before
    fun open() {
        server = startStandInServer()
        // as QuickDepositView2.onSecureRetryRequired opens it
        view = showAsPopup {
            // Set inside the builder, so the values are in place before showAsPopup adds the view
            // and drains the looper. The first test finds the loaded address already built from
            // them.
            ThreeDS2ChallengeView(it, delegate).apply {
                url = "https://acs.example/challenge?id=7"
                threeDS2SecureGUID = "guid-7"
                membersHost = "/members/threeds/?url="
                cv2 = "123"
                depositAmount = "10"
            }
        }
    }

    @After
    fun stop() {
        PopupManager.removePopup(view, 0f)
        server.stop()
    }

    /**
     * Re-read on every use as child 0; the cast fails if that child is not a UserAgentWebView.
     */
    private val page get() = view.getChildAt(0) as UserAgentWebView

    private fun members(message: String) {
        page.messageHandlers.postMessage(JsMessageType.Members.getMessageName(), message)
        runPosted()
    }

    @Test
    fun loadsTheMembersChallengePageAndSendsTheDepositWhenReady() {
        // The expected address is the server base without its trailing slash, then membersHost,
        // then the challenge URL percent-encoded: ':' becomes %3A, '/' becomes %2F, '?' becomes
        // %3F and '=' becomes %3D.
        assertEquals("${server.baseUrl().trimEnd('/')}/members/threeds/?url=https%3A%2F%2Facs.example%2Fchallenge%3Fid%3D7",
            shadowOf(page.webview).lastLoadedUrl)

        members("""{"message":"READY","callback":"window.reply"}""")
        val sent = shadowOf(page.webview).lastEvaluatedJavascript
        // The reply calls the function named in READY's callback field, here window.reply. It
        // passes the GUID, cv2 and amount set above; startsWith leaves any later fields unchecked.
        assertTrue(sent, sent.startsWith("window.reply({\"message\": \"DEPOSIT\",\"trackingGuid\": \"guid-7\", \"cv2\":\"123\", \"amount\": \"10\""))
        // nothing else goes back to the page for later messages
        members("""{"message":"CHALLENGE"}""")
        // The last evaluated script is unchanged, so CHALLENGE sent nothing back to the page.
        assertEquals(sent, shadowOf(page.webview).lastEvaluatedJavascript)
        assertTrue(outcomes.isEmpty())
    }

    @Test
    fun aCompletedChallengeEndsAsASucceededDeposit() {
        members("""{"message":"CHALLENGE"}""")
        // The challenge page stays visible after CHALLENGE.
        assertTrue(page.visible)
        members("""{"message":"DEPOSIT_COMPLETE","success":"true"}""")
        assertEquals(listOf("succeeded"), outcomes)
        assertNull(view.parent)
    }

    @Test
    fun aRefusedChallengeEndsOnceAsAFailedDeposit() {
        members("""{"message":"DEPOSIT_COMPLETE","success":"false"}""")
        // A single entry, so a refused challenge calls onDepositFailed exactly once.
        assertEquals(listOf("failed"), outcomes)
    }

    @Test
    fun cancellingClosesTheChallengeWithoutADeposit() {
        members("""{"message":"CANCELLED"}""")
        assertNull(view.parent)
        assertTrue(outcomes.isEmpty())
    }
}
