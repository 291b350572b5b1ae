package com.calbeza.loginmodule

/**
 * A fun interface, so a lambda can be assigned to NextButton.callback.
 */
internal fun interface NextListener {
    /** Called when the "Next" button is pressed */
    fun onNext()
}
