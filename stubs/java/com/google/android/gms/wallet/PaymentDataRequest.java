// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

/** A payment sheet request, as the Google Pay API JSON it was made from. */
public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
