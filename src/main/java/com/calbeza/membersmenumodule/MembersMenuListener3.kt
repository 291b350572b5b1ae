/*
 * Declares two callbacks, onDismiss and onRefresh, with no default behaviour.
 */
package com.calbeza.membersmenumodule

interface MembersMenuListener3 {
    fun onDismiss()
    fun onRefresh()
}
