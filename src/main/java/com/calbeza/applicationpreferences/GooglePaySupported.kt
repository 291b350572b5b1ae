/*
 * Holds six mutable nullable settings, each defaulting to null, so an instance can be built empty
 * and filled in later.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.DataModel

@DataModel
data class GooglePaySupported(
    var PaymentNetworks: Array<String>? = null,
    var Exponent: String? = null,
    var CurrencyISOCode: String? = null,
    var MerchantCountryCode: String? = null,
    var AllowCreditCards: Boolean? = null,
    var AllowPrePaidCards: Boolean? = null
)
