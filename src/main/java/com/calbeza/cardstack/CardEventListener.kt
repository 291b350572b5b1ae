package com.calbeza.cardstack

/**
 * Receives lifecycle and URL change events of a card.
 */
interface CardEventListener {

    fun onPageLoaded() {}

    /**
     * Only these three lack default bodies, so implementers must supply them.
     */
    fun onSessionExpired()

    fun onCardClosed()

    fun onReloadRequested()

    fun onUrlChanged(url: String, previousUrl: String) {}

    fun onPause() {}

    fun onResume() {}
}
