/*
 * Callback through which the amount field reports each accepted edit.
 */
package com.calbeza.quickdepositmodule

internal interface AmountChangeListener {

    fun onAmountChanged(newValue: String)

}
