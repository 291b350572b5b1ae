/*
 * Holds a set of optional values in one mutable data class. Every property is nullable and
 * defaults to null, so an instance can be built with named arguments for any subset and changed
 * later through its var setters.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.DataModel

/**
 * The generated equals, hashCode, toString and copy cover every constructor property. The data
 * property is typed Any?, so it accepts a value of any type or null.
 */
@DataModel
data class WebviewCardMembersPayload(
    var message: String? = null,
    var loginStateChanged: String? = null,
    var sessionTerminated: String? = null,
    var sourceOrigin: String? = null,
    var source: Int? = null,
    var url: String? = null,
    var languageId: Int? = null,
    var oddsDisplay: Int? = null,
    var timeZone: Int? = null,
    var inactivityTime: Int? = null,
    var callback: String? = null,
    var amount: Float? = null,
    var success: Boolean? = null,
    var sessionId: String? = null,
    var aaat: String? = null,
    var scheme: String? = null,
    var schemes: Array<String>? = null,
    var cardSchemes: String? = null,
    var allowCreditCards: String? = null,
    var merchantId: String? = null,
    var countryCode: String? = null,
    var currencyCode: String? = null,
    var allowPrePaidCards: String? = null,
    var balance: Double? = null,
    var type: Int? = null,
    var webviewReturn: String? = null,
    var urlContains: String? = null,
    var data: Any? = null
)
