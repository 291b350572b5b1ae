/*
 * Request payload of nullable identifiers for looking up quick deposit information.
 */
package payment

data class QuickDepositInformationRequest(
    val platformId: String?,
    val countryId: String?,
    val countryStateId: String?,
    val currencyId: String?,
    val languageId: String?,
    val googlePayCapable: String?
)
