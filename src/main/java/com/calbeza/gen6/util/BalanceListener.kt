/*
 * Callback that receives the balance model after stored balances are updated.
 */
package com.calbeza.gen6.util

interface BalanceListener {
    fun onBalanceChanged(model: BalanceModel)
}
