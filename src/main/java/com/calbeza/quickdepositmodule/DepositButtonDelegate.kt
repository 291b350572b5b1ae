/*
 * Callbacks the deposit button fires when its active state flips.
 */
package com.calbeza.quickdepositmodule

interface DepositButtonDelegate {
    fun onDepositStopped()
    fun onDepositStarted()
}
