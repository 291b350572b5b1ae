// Stand-in for Google Pay's PaymentData (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

/** The payment a user chose in the payment sheet, as Google Pay API JSON. */
public final class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public String toJson() {
        return json;
    }
}
