/*
 * Opens the withdraw members card the way a page link does, then plays the page's side by posting
 * JSON messages to the card's web view under the Members message name. Each test waits on the main
 * looper until the effect shows up: the clipboard, the user's settings, or the script evaluated
 * back in the page. The card scan goes through the recognition screen set on PaymentsClient. The
 * activity's shadow records that intent sender request, and the test answers it with a result
 * intent.
 */
package com.calbeza.cardstack

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OddsFormat
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.mainmodule.TabTest
import com.calbeza.sportsbook.MainActivity
import com.google.android.gms.wallet.PaymentsClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.cardOpenedBy
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.postFromPage
import testsupport.startMainActivity

/** The members pages open in a web card whose page asks the app for things through the members bridge (WebviewCardMessageHandler). */
@RunWith(RobolectricTestRunner::class)
class AccountWebCardTest : TabTest() {

    /**
     * Kept so scanAnswering can reach the activity's shadow for the intent sender request and its
     * result.
     */
    private lateinit var activity: MainActivity

    /** The program's members card for the withdraw page, as a page link opens it. */
    private fun accountCard(): WebViewCard {
        activity = startMainActivity().get()
        return cardOpenedBy(passStartupGate(activity), CardConfigLoader.getInstance().getUrlById(WebLinkId.WITHDRAW))
    }

    private fun fromPage(card: WebViewCard, message: String) =
        postFromPage(card.webView!!, JsMessageType.Members.getMessageName(), message)

    /** The page asks for a card scan; the device's recognition screen answers with a card; answers the last script the page was given. */
    private fun scanAnswering(card: WebViewCard, number: String, month: Int, year: Int): String? {
        val context = RuntimeEnvironment.getApplication()
        // Any intent works here; the test answers the request itself, so the recognition screen
        // never runs.
        PaymentsClient.setCardRecognitionScreen(PendingIntent.getActivity(context, 0, Intent("recognise.card"), PendingIntent.FLAG_IMMUTABLE))
        // The callback names the page function that the answer script will call.
        fromPage(card, """{"message":"CardIO_scanCard","callback":"window.scanned"}""")
        // Waits until the card has launched the recognition screen, so a request code exists to
        // answer.
        idleMainUntil { shadowOf(activity).lastIntentSenderRequest != null }
        val result = Intent().putExtra("pan", number).putExtra("expirationMonth", month).putExtra("expirationYear", year)
        // The result goes back under the launch's own request code, with the card's details in
        // pan, expirationMonth and expirationYear extras.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, result)
        return shadowOf(card.webView!!.webview).lastEvaluatedJavascript
    }

    /**
     * Clears the recognition screen so a later test cannot pick up this test's pending intent.
     */
    @After
    fun noRecognitionScreen() = PaymentsClient.setCardRecognitionScreen(null)

    @Test
    fun thePageCopiesTextToTheClipboard() {
        val card = accountCard()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fromPage(card, """{"message":"CLIPBOARD_WRITE","data":"REF-12345"}""")
        idleMainUntil { clipboard.primaryClip != null }

        assertEquals("REF-12345", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theLanguageOddsAndTimeZoneChosenInTheMembersPagesAreAllKept() {
        val card = accountCard()
        // The current language id is sent back unchanged, while oddsDisplay 2 and timeZone 23
        // should become Decimal and "23".
        fromPage(card, """{"message":"NAV_MEMBERS","languageId":${GlobalState.user.languageId},"oddsDisplay":2,"timeZone":23}""")
        // The time zone arriving is taken as the sign that the whole message has been applied.
        idleMainUntil { GlobalState.user.timeZone == "23" }

        assertEquals("23", GlobalState.user.timeZone)
        assertEquals(OddsFormat.Decimal, GlobalState.user.oddsFormat)
    }

    @Test
    fun aScannedCardFillsThePagesCardFields() {
        val card = accountCard()

        val script = scanAnswering(card, "4111111111111111", 7, 2029)

        // The month and year go back as numbers, while result is the string "true" and the user's
        // platform id is appended.
        assertEquals(
            "window.scanned({\"message\": \"CardIO_scanCard_callback\", \"result\": \"true\", \"cardNumber\": \"4111111111111111\", " +
                "\"expiryMonth\": 7, \"expiryYear\": 2029, \"appPlatformId\": \"${GlobalState.user.platformId}\"})",
            script,
        )
    }

    @Test
    fun aScanWithAnImpossibleMonthFillsNothing() {
        val card = accountCard()

        // orEmpty makes a missing script count as empty, so the check passes whether nothing was
        // evaluated or a script without the callback was.
        assertFalse(scanAnswering(card, "4111111111111111", 13, 2029).orEmpty().contains("CardIO_scanCard_callback"))
    }
}
