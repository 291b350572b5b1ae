package com.calbeza.membersmenumodule

/**
 * The view that opens the members menu (the header): asked to slide the menu away when an item
 * closes it, or to drop it at once on a reset.
 */
interface MembersMenuModuleDelegate {
    fun closeMenu()
    fun resetMenu()
}
