/*
 * Callback set with three no-argument actions, which the panel passes on to its deposit button.
 */
package com.calbeza.quickdepositmodule

interface QuickDepositDelegate2 {
    fun onClose()
    fun onDeposit()
    fun onWithdraw()
}
