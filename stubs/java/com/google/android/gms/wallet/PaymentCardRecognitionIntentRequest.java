// Stand-in for Google Pay's PaymentCardRecognitionIntentRequest (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

/** A request for the card recognition screen; the default one asks for nothing special. */
public final class PaymentCardRecognitionIntentRequest {
    private static final PaymentCardRecognitionIntentRequest DEFAULT = new PaymentCardRecognitionIntentRequest();

    private PaymentCardRecognitionIntentRequest() {
    }

    public static PaymentCardRecognitionIntentRequest getDefaultInstance() {
        return DEFAULT;
    }
}
