/*
 * Contract for objects that can be asked to refresh themselves.
 */
package com.calbeza.lateralswitcher

interface Refreshable {
    fun refresh()
}
