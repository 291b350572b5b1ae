/*
 * Callback contract for reporting a deposit's success, failure, cancellation or retry.
 */
package com.calbeza.quickdepositmodule

internal interface DepositEventListener {
    fun onDepositSuccess()
    fun onDepositFailed()
    fun onDepositCancelled()
    fun onDepositRetry()
}
