/*
 * Declares one no-argument callback, popupDismissed, for implementers to handle a popup's
 * dismissal.
 */
package com.calbeza.mainmodule

interface PopupDismissListener {
    fun popupDismissed()
}
