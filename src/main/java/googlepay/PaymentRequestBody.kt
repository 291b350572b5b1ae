package googlepay

import org.json.JSONObject

/**
 * A Google Pay payment request as the page or the quick deposit sends it: JSON with amount (in
 * minor units), exponent, countryCode, currencyCode and merchantId, and optionally the card
 * networks and whether credit cards are allowed.
 */
data class PaymentRequestBody(val json: String) {

    internal fun toJson(): JSONObject = try {
        JSONObject(json)
    } catch (e: Exception) {
        JSONObject()
    }
}
