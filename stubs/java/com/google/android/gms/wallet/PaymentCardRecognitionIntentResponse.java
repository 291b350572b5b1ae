// Stand-in for Google Pay's PaymentCardRecognitionIntentResponse (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

import android.app.PendingIntent;

/** The pending intent that starts card recognition. */
public final class PaymentCardRecognitionIntentResponse {
    private final PendingIntent paymentCardRecognitionPendingIntent;

    PaymentCardRecognitionIntentResponse(PendingIntent paymentCardRecognitionPendingIntent) {
        this.paymentCardRecognitionPendingIntent = paymentCardRecognitionPendingIntent;
    }

    public PendingIntent getPaymentCardRecognitionPendingIntent() {
        return paymentCardRecognitionPendingIntent;
    }
}
