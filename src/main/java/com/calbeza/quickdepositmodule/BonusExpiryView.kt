/*
 * Holds the bet-credits and welcome-bonus views and fetches the bonus expiry data they both need.
 * Balance updates are compared with the last seen values, and a rise in either balance or bonus
 * triggers an HTTP request. The decoded response goes to every registered BonusExpiryListener, and
 * both child views are registered at attach.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.util.BalanceListener
import com.calbeza.gen6.util.BalanceModel
import com.google.gson.Gson
import delegation.Delegable
import delegation.DelegateList
import logfields.LogFieldFactory
import logging.LogLevel

internal open class BonusExpiryView(context: Context) : LayoutView(context), Delegable<BonusExpiryListener>, BalanceListener {

    /**
     * Receives each decoded expiry result; filled through addDelegate.
     */
    private val listeners      = DelegateList<BonusExpiryListener>()
    private val betCreditsView = BetCreditsExpiryView(context)
    private val bonusLabel     = WelcomeBonusView(context)

    private val request = HttpLoader()

    private companion object {
        // Companion fields, shared by every instance; both start at 0, so any positive amount on
        // the first update triggers a fetch.
        var previousBalance = 0f
        var previousBonus   = 0f
    }

    final override fun onFirstAttach() {
        addChild(betCreditsView)
        addChild(bonusLabel)
        betCreditsView.percentWidth = 1f
        bonusLabel.percentWidth     = 1f
        addDelegate(betCreditsView)
        addDelegate(bonusLabel)
        GlobalState.lazyHandlerTwo.balanceModel.addListener(this)
        // Run once at attach so the current balance is compared and may trigger the first fetch.
        GlobalState.lazyHandlerTwo.balanceModel.let(::onBalanceChanged)
    }

    final override fun onBalanceChanged(model: BalanceModel) {
        val upBalance = model.balance?.toFloat() ?: 0f
        // An unparsable or null bonus counts as 0.
        val upBonus   = model.bonus?.toFloatOrNull()   ?: 0f
        // E.g. previous balance 10 and bonus 0, new balance 10 and bonus 5: the bonus rose, so the
        // expiry is fetched.
        if (upBalance > previousBalance || upBonus > previousBonus) {
            fetchBonusExpiry()
        }
        previousBalance = upBalance
        previousBonus   = upBonus
    }

    private fun fetchBonusExpiry() {
        request.bytesCallback        = ::onBonusExpiryResponse
        request.errorMessageCallback = ::logBonusExpiryError
        request.executeRequest(
            "${GlobalState.getBaseUrl()}/balancedataapi/getexpiryinfo",
            HttpLoader.RequestOptions(),
        )
    }

    private fun onBonusExpiryResponse(bytes: ByteArray) {
        try {
            // A body Gson reads as empty or JSON null yields a null result, which is still passed
            // to the delegates.
            val expiryTime = Gson().fromJson(String(bytes), BonusExpiryTime::class.java)
            for (delegate in listeners.delegates) {
                delegate.onBonusExpiryUpdated(expiryTime)
            }
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to decode BonusExpiryTime payload",
                LogLevel.ERROR,
                LogFieldFactory.field("Error", e.message ?: ""),
            )
        }
    }

    private fun logBonusExpiryError(msg: String) {
        GlobalState.logger.log(
            "Failed To Get User's Bonus Expiry Time",
            LogLevel.ERROR,
            LogFieldFactory.field("Error", msg),
        )
    }

    final override fun addDelegate(delegate: BonusExpiryListener)    { listeners.addDelegate(delegate) }
    final override fun removeDelegate(delegate: BonusExpiryListener) { listeners.removeDelegate(delegate) }
    /**
     * Returns the list held by listeners.
     */
    final override fun getDelegates(): ArrayList<BonusExpiryListener> = listeners.delegates
}
