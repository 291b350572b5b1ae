package com.calbeza.cardstack

/** Receives the taps on the arrow buttons of [ArrowNavigationView]. */
interface NavigationDelegate {
    /**
     * Both default to doing nothing, so an implementer can override just one.
     */
    fun onPreviousRequested() {}
    fun onNextRequested() {}
}
