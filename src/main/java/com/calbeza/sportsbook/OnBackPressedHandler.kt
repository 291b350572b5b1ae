package com.calbeza.sportsbook

/**
 * A screen that handles the back button itself.
 */
interface OnBackPressedHandler {
    fun handleBack()
}
