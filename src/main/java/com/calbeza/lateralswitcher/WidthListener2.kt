/*
 * Callback that receives a new width whenever a listener reports one.
 */
package com.calbeza.lateralswitcher

interface WidthListener2 {
    fun onWidthChanged(width: Float)
}
