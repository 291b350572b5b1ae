package com.calbeza.membersmenumodule

/**
 * Open, close and reset operations for the members menu.
 */
interface MembersMenuHost {
    fun openMenu()
    fun closeMenu()
    fun resetMenu()
}
