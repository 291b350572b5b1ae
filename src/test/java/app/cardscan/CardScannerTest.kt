/*
 * Checks that CardScanner, on a Robolectric device without card recognition, answers its callback
 * exactly once with a failure, an empty card and the error text.
 */
package app.cardscan

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Card scanning for the members card form, on a device without the wallet's card recognition. */
@RunWith(RobolectricTestRunner::class)
class CardScannerTest {

    @Test
    fun withoutCardRecognitionTheFormGetsAFailureAndNoCard() {
        val responses = mutableListOf<CardScanningResponse>()

        CardScanner.scanCard(RuntimeEnvironment.getApplication()) { responses += it }
        // Idling the main looper lets the queued callback run before the responses are compared.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(CardScanningResponse(false, "", 0, 0,
            "17: Payment card recognition is not available (environment 1)")), responses)
    }
}
