/*
 * Declares a single refresh() operation for implementers to provide.
 */
package com.calbeza.lateralswitcher

interface Refreshable2 {
    fun refresh()
}
