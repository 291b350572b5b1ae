package com.calbeza.calltoactionmodule

/**
 * Delegate interface for call to action button tap events.
 */
interface CallToActionButtonDelegate {
    /** Called when the call to action button is tapped and the display type is a card. */
    fun onActionTapped()
}
