package com.calbeza.applicationpreferences

/**
 * Receives the new showing state each time it changes.
 */
interface PreferencesVisibilityListener {

    /**
     * Called when the showing state changes.
     *
     * @param isShowing True if showing, false otherwise.
     */
    fun onVisibilityChanged(isShowing: Boolean)
}
