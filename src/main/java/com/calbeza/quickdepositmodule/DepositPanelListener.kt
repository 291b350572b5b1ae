/*
 * Contract for a deposit panel that reports whether it is enabled and can be refreshed.
 */
package com.calbeza.quickdepositmodule

interface DepositPanelListener {
    fun isEnabled(): Boolean
    fun refresh()
}
