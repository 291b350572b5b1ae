package com.calbeza.gen6.util

/**
 * The logged-in user's balances as the last balance push gave them (UserBalanceStore), with the
 * listeners told when they change.
 */
interface BalanceModel {
    val balance: String?
    val withdrawable: String?
    val bonus: String?
    val credit: String?
    val pending: String?
    val currency: String?
    val exposure: String?
    val locked: String?
    val free: String?
    val reserved: String?
    val bonusCredit: String?
    val funded: Boolean?

    /** The balance message as received. */
    val rawMessage: String

    /** Asks the server to push the balances again. */
    fun refreshBalances()

    fun addDelegate(delegate: BalanceListener)
    fun removeDelegate(delegate: BalanceListener)

    val content: String get() = rawMessage
    val primaryBalance: String? get() = balance
    val secondaryBalance: String? get() = bonus
    val playableBalance: String? get() = reserved

    fun addListener(listener: BalanceListener) = addDelegate(listener)
    fun removeListener(listener: BalanceListener) = removeDelegate(listener)
    fun requestRefresh() = refreshBalances()
}
