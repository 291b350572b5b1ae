/*
 * Payment configuration and Google Pay state: amount limits, locale fields, token and test mode,
 * plus a suspending submitGooglePay call and a settable timeout.
 */
package payment

interface PaymentSettings {
    val currencyCode: String?
    val minAmount: Double
    val maxAmount: Double
    val merchantId: String?
    val platform: String?
    val country: String?
    val countryState: String?
    val locale: String?
    val language: String?
    var isEnabled: Boolean
    val googlePayCapable: Boolean?
    val retryCount: Int
    val googlePaySupported: GooglePaySupported?

    suspend fun submitGooglePay(googlePayCapable: String)

    fun setTimeout(timeout: Int)

    var isTestMode: Boolean

    val token: String?
}
