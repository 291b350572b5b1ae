/*
 * Declares callbacks for an item being selected and the menu closing.
 */
package com.calbeza.membersmenumodule

interface MembersMenuListener {
    fun onItemSelected()
    fun onMenuClosed()
}
