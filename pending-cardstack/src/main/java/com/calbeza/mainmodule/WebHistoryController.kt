package com.calbeza.mainmodule

import android.content.Context
import app.back.BackDelegate
import com.calbeza.cardstack.CardStack

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context), BackDelegate {
    abstract fun injectOnce()

    // MainModule promotes the tab pages as back delegates (BackDelegateRegistry.promoteDelegate):
    // back goes through the tab's card stack.
    override fun onBackPressed(): Boolean = handleBackPressed()
}
