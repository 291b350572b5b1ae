package googlepay

import android.content.Context
import com.calbeza.googlepaymodule.SupportedParams
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Google Pay for the app's pages and deposits: asks whether the device can pay with the card
 * networks a page names, and shows the payment sheet that gives a payment token.
 */
class PaymentService private constructor() {

    companion object {
        @JvmStatic
        val instance = PaymentService()

        // 1 is the production Wallet environment
        private const val ENVIRONMENT = 1
    }

    /**
     * The Google Pay capability code sent to the deposit information API: "1" once the device
     * answered that it can pay, "0" before that and otherwise.
     */
    var token: String = "0"
        private set

    private var client: PaymentsClient? = null
    private var networks: List<String> = emptyList()
    private var allowCreditCards = false
    private var allowPrePaidCards = false

    private fun cardParameters(networks: List<String>, allowCreditCards: Boolean, allowPrePaidCards: Boolean) = JSONObject()
        .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
        .put("allowedCardNetworks", JSONArray(networks))
        .put("allowCreditCards", allowCreditCards)
        .put("allowPrepaidCards", allowPrePaidCards)

    /**
     * The answer comes back through callback; the networks and card kinds are kept for the
     * payments that follow.
     */
    fun checkSupported(params: SupportedParams, context: Context, callback: (GooglePaySupportStatus) -> Unit) {
        networks = params.networks.orEmpty().map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        allowCreditCards = params.allowCreditCards
        allowPrePaidCards = params.allowPrePaidCards
        val paymentsClient = Wallet.getPaymentsClient(context, Wallet.WalletOptions.Builder().setEnvironment(ENVIRONMENT).build())
        client = paymentsClient
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(JSONObject()
                .put("type", "CARD")
                .put("parameters", cardParameters(networks, allowCreditCards, allowPrePaidCards))))
        paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString()))
            .addOnCompleteListener { task ->
                val ready = task.isSuccessful && task.result == true
                token = if (ready) "1" else "0"
                callback(if (ready) GooglePaySupportStatus.SUPPORTED else GooglePaySupportStatus.NOT_SUPPORTED)
            }
    }

    /**
     * Shows the payment sheet; callback gets (true, payment token) or (false, null). Without a
     * support check first there is no client, and the payment fails at once.
     */
    fun requestPayment(requestBody: PaymentRequestBody, callback: (Pair<Boolean, String?>) -> Unit) {
        val paymentsClient = client ?: return callback(Pair(false, null))
        val body = requestBody.toJson()
        val exponent = body.optInt("exponent", 2)
        // The amount arrives in minor units: 1250 with exponent 2 is 12.50.
        val totalPrice = BigDecimal(body.optString("amount", "0")).movePointLeft(exponent).setScale(exponent, RoundingMode.HALF_UP)
        val cardNetworks = body.optJSONArray("networks")?.let { array -> List(array.length()) { array.getString(it) } } ?: networks
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(JSONObject()
                .put("type", "CARD")
                .put("parameters", cardParameters(cardNetworks, body.optBoolean("allowCreditCards", allowCreditCards), allowPrePaidCards))
                .put("tokenizationSpecification", JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", JSONObject().put("gatewayMerchantId", body.optString("merchantId"))))))
            .put("transactionInfo", JSONObject()
                .put("totalPriceStatus", "FINAL")
                .put("totalPrice", totalPrice.toPlainString())
                .put("currencyCode", body.optString("currencyCode"))
                .put("countryCode", body.optString("countryCode")))
        paymentsClient.loadPaymentData(PaymentDataRequest.fromJson(request.toString()))
            .addOnCompleteListener { task ->
                val paymentToken = if (task.isSuccessful) {
                    task.result?.toJson()?.let {
                        JSONObject(it).optJSONObject("paymentMethodData")?.optJSONObject("tokenizationData")?.optString("token")
                    }
                } else null
                callback(Pair(!paymentToken.isNullOrEmpty(), paymentToken))
            }
    }
}
