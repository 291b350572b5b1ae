package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.cardstack.CardStack

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context) {
    abstract fun injectOnce()
}
