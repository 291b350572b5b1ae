// Stand-in for Google Pay's PaymentsClient (play-services-wallet is not on Maven Central).
// No Google Pay service is on hand, so card recognition is never available and the device is never
// ready to pay.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A client of the Wallet API in one environment. */
public final class PaymentsClient {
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

    /** Fails with API_NOT_CONNECTED: there is no card recognition service to start. */
    public Task<PaymentCardRecognitionIntentResponse> getPaymentCardRecognitionIntent(PaymentCardRecognitionIntentRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Payment card recognition is not available (environment " + options.environment + ")")));
    }
}
