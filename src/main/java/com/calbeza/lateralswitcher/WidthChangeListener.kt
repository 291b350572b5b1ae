package com.calbeza.lateralswitcher

/**
 * Notified when a width changes.
 */
internal interface WidthChangeListener {
    /**
     * Receives the new width value.
     */
    fun onWidthChanged(width: Float)
}
