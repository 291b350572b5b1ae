/*
 * Declares a single no-argument refresh method for implementing types.
 */
package com.calbeza.membersmenumodule

internal interface Refreshable {
    fun refresh()
}
