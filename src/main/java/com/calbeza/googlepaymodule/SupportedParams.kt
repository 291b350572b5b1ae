/*
 * Holds a nullable list of network names plus flags allowing credit and prepaid cards.
 */
package com.calbeza.googlepaymodule

import com.calbeza.gen6.data.DataModel

@DataModel
data class SupportedParams(val networks: List<String>?, val allowCreditCards: Boolean, val allowPrePaidCards: Boolean)
