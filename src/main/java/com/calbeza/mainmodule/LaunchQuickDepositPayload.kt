/*
 * Data model carrying a quick-deposit amount, an origin code and a callback name.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.DataModel

@DataModel
internal data class LaunchQuickDepositPayload(
    var amount: Double,
    var origin: Int = 0,
    var callback: String = "",
)
