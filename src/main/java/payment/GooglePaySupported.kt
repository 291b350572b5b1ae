/*
 * Nullable Google Pay payment options; every field defaults to null, so any subset can be built.
 */
package payment

data class GooglePaySupported(
    val PaymentNetworks: Array<String>? = null,
    val Exponent: String? = null,
    val CurrencyISOCode: String? = null,
    val MerchantCountryCode: String? = null,
    val AllowCreditCards: Boolean? = null,
    val AllowPrePaidCards: Boolean? = null
)
