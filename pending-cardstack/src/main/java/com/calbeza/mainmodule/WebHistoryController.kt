package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.cardstack.CardStack

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context) {
    abstract fun injectOnce()

    /** The tab was chosen on the tab bar (overridden by CasinoWebsiteView). */
    open fun onTabSelected() {}

    /** The tab's bar item was tapped again while the tab shows (overridden by CasinoWebsiteView, HomeCard). */
    open fun onTabBarTapped() {}
}
