/*
 * Callback for receiving a changed width as a Float.
 */
package com.calbeza.lateralswitcher

interface WidthListener {
    fun onWidthChanged(width: Float)
}
