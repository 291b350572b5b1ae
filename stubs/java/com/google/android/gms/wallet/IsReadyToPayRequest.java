// Stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

/** A "can this device pay" question, as the Google Pay API JSON it was made from. */
public final class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
