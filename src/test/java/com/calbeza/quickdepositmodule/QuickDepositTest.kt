/*
 * Drives QuickDepositProcessor directly, with no view, and an Outcome listener that records which
 * callback arrived. deposit starts a submission and polls the main looper until the listener has
 * either completed or failed. serverBalance then asks the server for the session's balance over
 * HttpLoader. Each test starts from a fresh server with the demo user logged in, at a balance of
 * 100.00.
 */
package com.calbeza.quickdepositmodule

import testsupport.startStandInServer
import android.os.Looper
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.HttpLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** A card quick deposit of a logged-in user against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QuickDepositTest {

    private lateinit var server: StubServer

    /** What the processor reports to the deposit form. */
    private class Outcome : DepositProcessorListener {
        /**
         * Written by the listener callbacks when the looper runs them; reason stays null unless
         * the deposit fails.
         */
        var completed = false
        var failed = false
        var reason: String? = null
        override fun onDepositCompleted() { completed = true }
        /**
         * Ignored, so a secure retry would leave both flags false and deposit would return only at
         * waitFor's deadline.
         */
        override fun onSecureRetryRequired() {}
        override fun depositProcessorFailed(resultDescription: String?, increaseNetDepositLimitText: String?) {
            failed = true
            reason = resultDescription
        }
    }

    @Before
    fun start() {
        server = startStandInServer()
        // The members login sets the session cookie that the deposit request carries.
        logInDemo(server)
    }

    @After
    fun stop() = server.stop()

    /**
     * Polls for up to 10 s. Each round idles the main looper so callbacks posted there run, then
     * sleeps 20 ms so work off the main thread can move on. At the deadline it returns without
     * throwing, and the caller's assertions report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun deposit(amount: Double, cv2: String): Outcome {
        val outcome = Outcome()
        QuickDepositProcessor(outcome, RuntimeEnvironment.getApplication()).submitQuickDeposit(amount, cv2)
        waitFor { outcome.completed || outcome.failed }
        return outcome
    }

    /** The balance the server holds for the session, read from the session's private topic. */
    private fun serverBalance(): String {
        var page: String? = null
        // The session token comes from the cookie store that logInDemo set up, and goes into the
        // query as pd=S_ followed by the token.
        val token = CookieStoreManager.getInstance().getSessionToken()
        HttpLoader().apply {
            // The callback fills page, which waitFor then polls for until it is non-null.
            bytesCallback = { page = String(it) }
            executeRequest("${server.baseUrl()}/SportsBook.API/Web?pd=S_$token", HttpLoader.RequestOptions())
        }
        waitFor { page != null }
        // Takes the text between BA= and the next semicolon: a page holding BA=110.00; gives
        // 110.00. No match makes the !! throw.
        return Regex("BA=([^;]*);").find(page!!)!!.groupValues[1]
    }

    @Test
    fun depositRaisesTheBalance() {
        assertTrue(deposit(10.0, "123").completed)
        // A 10.0 deposit on the starting 100.00 gives 110.00.
        assertEquals("110.00", serverBalance())
    }

    @Test
    fun wrongSecurityCodeIsRefusedWithTheServersReason() {
        val outcome = deposit(10.0, "999")

        assertTrue(outcome.failed)
        assertEquals("Card security code not accepted", outcome.reason)
        assertEquals("100.00", serverBalance())
    }
}
