/*
 * Callback contract for a Google Pay deposit's outcome: completed or failed.
 */
package com.calbeza.quickdepositmodule

interface GooglePayDepositListener
{
    fun onGooglePayCompleted()
    fun googlePayDepositProcessorFailed(resultDescription: String? = null, increaseNetDepositLimitText: String? = null)
}
