package app.cardscan

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.ScannerType
import com.google.android.gms.wallet.PaymentCardRecognitionIntentRequest
import com.google.android.gms.wallet.PaymentCardRecognitionIntentResponse
import com.google.android.gms.wallet.PaymentCardRecognitionResult
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet

class CardScanner {
    companion object CardScannerCompanion {

        /**
         * The scan result comes back through MainActivity, tagged with the Google card scanner
         * type.
         */
        private fun launchScanner(function: (CardScanningResponse) -> Unit, response: PaymentCardRecognitionIntentResponse) {
            MainActivity.Companion.startIntentSenderWithCallback(
                ScannerType.GOOGLE_CARD_SCANNER,
                response.paymentCardRecognitionPendingIntent.intentSender
            ) {
                deliverResult(function, it)
            }
        }

        private fun deliverResult(function: (CardScanningResponse) -> Unit, activityResult: Intent?) {
            // A null result intent is reported to the callback as a failure.
            if (activityResult != null) {
                val scanningResult = PaymentCardRecognitionResult.getFromIntent(activityResult)
                // Missing fields fall back to an empty number and a zero month or year; success
                // is true only when a recognition result is present.
                val pan = scanningResult?.pan ?: ""
                val expiryMonth = scanningResult?.creditCardExpirationDate?.month ?: 0
                val expiryYear = scanningResult?.creditCardExpirationDate?.year ?: 0
                // Error code reported by the Wallet API, if the result carries extras
                val errorMessage = activityResult.extras?.getInt("com.google.android.gms.wallet.EXTRA_ERROR_CODE")?.toString()

                function(CardScanningResponse(scanningResult != null, pan, expiryMonth, expiryYear, errorMessage))
            } else {
                function(CardScanningResponse(false, "", 0, 0))
            }
        }

        /**
         * Callers see success false with the exception's message as the error message.
         */
        private fun reportError(action: (CardScanningResponse) -> Unit, error: Exception) {
            action(CardScanningResponse(false, "", 0, 0, error.message))
        }

        fun scanCard(context: Context, callback: (CardScanningResponse) -> Unit) {
            // Initialize the payment client for the card scanner
            val builder = Wallet.WalletOptions.Builder()
            // 1 is the production Wallet environment
            val paymentsClient: PaymentsClient = Wallet.getPaymentsClient(context, builder.setEnvironment(1).build())

            // Failures from the asynchronous task arrive through the failure listener, not through
            // this catch.
            try {
                val request: PaymentCardRecognitionIntentRequest = PaymentCardRecognitionIntentRequest.getDefaultInstance()

                paymentsClient.getPaymentCardRecognitionIntent(request)
                    .addOnSuccessListener { response -> launchScanner(callback, response) }
                    .addOnFailureListener { error -> reportError(callback, error) }
            } catch (e: IntentSender.SendIntentException) {
                callback.invoke(CardScanningResponse(false, "", 0, 0, e.message))
            }
        }
    }
}
