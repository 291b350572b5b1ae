/*
 * A callback interface; TapDelegateView calls refresh when its banner is tapped.
 */
package com.calbeza.cardstack

interface Refreshable {
    fun refresh()
}
