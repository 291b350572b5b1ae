package googlepay

import android.os.Handler
import android.os.Looper
import org.json.JSONArray

/**
 * The Google Pay wallet of the native quick deposit: the card networks and card kinds it offers,
 * the payment sheet, and the hand-back of the deposit outcome to the main thread.
 */
class GooglePayWallet {
    private var networks = JSONArray()
    private var allowCreditCards = false

    fun setNetworks(networks: JSONArray) {
        this.networks = networks
    }

    fun setAllowCreditCards(allowCreditCards: Boolean) {
        this.allowCreditCards = allowCreditCards
    }

    /**
     * Shows the payment sheet for the request with this wallet's networks and card kinds; the
     * callback gets (true, payment token) or (false, null).
     */
    fun submit(requestBody: PaymentRequestBody, callback: (Pair<Boolean, String?>) -> Unit) {
        val json = requestBody.toJson()
            .put("networks", networks)
            .put("allowCreditCards", allowCreditCards)
        PaymentService.instance.requestPayment(PaymentRequestBody(json.toString()), callback)
    }

    /**
     * Hands the deposit API's outcome code to the completion on the main thread.
     */
    fun dispatch(resultCode: String, completion: (PaymentCompletion) -> Unit) {
        Handler(Looper.getMainLooper()).post { completion(PaymentCompletion(resultCode)) }
    }
}
