// Stand-in for Google Pay's CreditCardExpirationDate (play-services-wallet is not on Maven Central).
package com.google.android.gms.wallet;

/** A card's expiry month (1-12) and year. */
public final class CreditCardExpirationDate {
    private final int month;
    private final int year;

    CreditCardExpirationDate(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
