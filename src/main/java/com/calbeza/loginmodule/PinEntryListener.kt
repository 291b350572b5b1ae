package com.calbeza.loginmodule

/**
 * What [PinEntryView] tells the passcode setup about the passcode being chosen.
 */
interface PinEntryListener {
    /** Four digits are typed: Next can be used. */
    fun showHeaderFromCache()

    /** Fewer than four digits: Next is idle. */
    fun showHeaderFromState()

    /** The passcode was typed a second time and both match. */
    fun submitPasscode(passcode: String)

    /** The first entry was accepted; the same passcode is asked again. */
    fun showReenterMessage()

    /** The second entry differed from the first. */
    fun onPasscodeCancel()
}
