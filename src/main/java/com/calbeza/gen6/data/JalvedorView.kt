package com.calbeza.gen6.data

import com.calbeza.gen6.ui.BridgedWebView

/**
 * Interface for views that display the jalvedor content.
 */
interface JalvedorView {

    /** The WebView instance that loads jalvedor content. */
    var webView: BridgedWebView

    /** The module instance providing edit-bet data. May be null. */
    var editBetsModule: EditBetsModule?

    /** Whether the jalvedor view is currently visible to the user. */
    val isJalvedorOpen: Boolean

    /** The current number of bets in the jalvedor. */
    var currentBetCount: Int

    /** The current bet type. */
    var jalvedorType: BetType?

    /** Registers a callback invoked when the view is dismissed. */
    fun setOnDismissCallback(callback: () -> Unit)

    /** Sets the "accept odds change" toggle state. */
    fun setAcceptOddsChange(state: SwitchState)

    /** Sets whether to show the bet receipt. */
    fun setReceipt(value: Boolean)

    /** Sets whether to skip the confirmation dialog before placing a bet. */
    fun setSkipConfirmBet(value: Boolean)

    /** Shows the jalvedor view. */
    fun show()

    /** Hides the jalvedor view. */
    fun hide()

    /** Attaches a WebView to the view's container. */
    fun attachWebView(webView: BridgedWebView)

    /**
     * Shows a status message of the given type.
     *
     * @param type The type of the message.
     * @param message The full message text to display.
     */
    fun showMessage(type: String, message: String)

    /** Clears the open bets, then invokes the optional callback. */
    fun clearOpenBets(callback: (() -> Unit)? = null)
}
