// Stand-in for Google Pay's PaymentsClient (play-services-wallet is not on Maven Central).
// No Google Pay service is on hand, so the device is never ready to pay, and card recognition is
// available only once a test hands in the device's recognition screen.
package com.google.android.gms.wallet;

import android.app.PendingIntent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A client of the Wallet API in one environment. */
public final class PaymentsClient {
    /** The device's card recognition screen: none unless a test's own call hands one in. */
    private static PendingIntent cardRecognitionScreen;

    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    /** Answers false: no Google Pay service is on hand to pay with. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    /** Fails with API_NOT_CONNECTED: there is no payment sheet to show. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Google Pay is not available (environment " + options.environment + ")")));
    }

    /** For tests: card recognition starts the given screen (null: not available). */
    public static void setCardRecognitionScreen(PendingIntent screen) {
        cardRecognitionScreen = screen;
    }

    /** The recognition screen to start, or API_NOT_CONNECTED when the device has none. */
    public Task<PaymentCardRecognitionIntentResponse> getPaymentCardRecognitionIntent(PaymentCardRecognitionIntentRequest request) {
        if (cardRecognitionScreen != null) return Tasks.forResult(new PaymentCardRecognitionIntentResponse(cardRecognitionScreen));
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Payment card recognition is not available (environment " + options.environment + ")")));
    }
}
