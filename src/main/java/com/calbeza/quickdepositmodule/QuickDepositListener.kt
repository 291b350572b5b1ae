/*
 * Callback contract for timeout, popup-close events and a cancellability query.
 */
package com.calbeza.quickdepositmodule

interface QuickDepositListener {
    fun onTimeout()
    fun onPopupClosed()
    fun isCancellable(): Boolean
}
