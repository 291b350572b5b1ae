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
     * The card that a recognition screen put in its result intent ("pan", "expirationMonth",
     * "expirationYear"), or null when it holds none.
     */
    public static PaymentCardRecognitionResult getFromIntent(Intent intent) {
        String pan = intent.getStringExtra("pan");
        if (pan == null) return null;
        return new PaymentCardRecognitionResult(pan, new CreditCardExpirationDate(
                intent.getIntExtra("expirationMonth", 0), intent.getIntExtra("expirationYear", 0)));
    }

    public String getPan() {
        return pan;
    }

    public CreditCardExpirationDate getCreditCardExpirationDate() {
        return creditCardExpirationDate;
    }
}
