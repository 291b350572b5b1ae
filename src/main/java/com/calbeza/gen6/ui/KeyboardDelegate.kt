/*
 * Receiver of keyboard shown and hidden events, each carrying an animation duration.
 */
package com.calbeza.gen6.ui

internal interface KeyboardDelegate {
    fun onKeyboardShown(keyboardHeight: Float, heightChanged: Boolean, duration: Float)
    fun onKeyboardHidden(duration: Float)
}
