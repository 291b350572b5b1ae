/*
 * Declares two callbacks, onValidated and onPopupShown, with no default bodies.
 */
package com.calbeza.gen6.ui

interface ValidationListener {
    fun onValidated()
    fun onPopupShown()
}
