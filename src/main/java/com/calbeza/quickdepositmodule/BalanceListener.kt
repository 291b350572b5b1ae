/*
 * Optional callbacks for views that show a balance, each defaulting to no-op.
 */
package com.calbeza.quickdepositmodule

interface BalanceListener {
    fun setBalance(balance: String) {}
    fun onBalanceRefreshed() {}
}
