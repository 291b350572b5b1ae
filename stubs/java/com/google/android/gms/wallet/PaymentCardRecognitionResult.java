// Stand-in for Google Pay's PaymentCardRecognitionResult (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

import android.content.Intent;

/** A recognised card: its number and expiry date. */
public final class PaymentCardRecognitionResult {
    private final String pan;
    private final CreditCardExpirationDate creditCardExpirationDate;

    private PaymentCardRecognitionResult(String pan, CreditCardExpirationDate creditCardExpirationDate) {
        this.pan = pan;
        this.creditCardExpirationDate = creditCardExpirationDate;
    }

    /**
     * The card carried by a recognition screen's result intent. No recognition screen exists here,
     * so no intent carries one: the answer is always "no card" (null).
     */
    public static PaymentCardRecognitionResult getFromIntent(Intent intent) {
        return null;
    }

    public String getPan() {
        return pan;
    }

    public CreditCardExpirationDate getCreditCardExpirationDate() {
        return creditCardExpirationDate;
    }
}
