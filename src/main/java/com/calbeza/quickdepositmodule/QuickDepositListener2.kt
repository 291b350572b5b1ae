/*
 * Callbacks telling a listener that quick deposit finished or was cancelled.
 */
package com.calbeza.quickdepositmodule

interface QuickDepositListener2
{
    fun onFinished()

    fun onCancelled()
}
