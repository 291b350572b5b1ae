/*
 * Callback contract for the outcome of a quick deposit: completed, secure retry required, or
 * failed.
 */
package com.calbeza.quickdepositmodule

interface DepositProcessorListener
{
    fun onDepositCompleted()
    fun onSecureRetryRequired()
    fun depositProcessorFailed(resultDescription: String? = null, increaseNetDepositLimitText: String? = null)
}
