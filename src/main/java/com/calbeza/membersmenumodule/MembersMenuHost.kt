/*
 * Extends the menu delegate contract with openMenu, restating closeMenu and resetMenu as
 * overrides.
 */
package com.calbeza.membersmenumodule

interface MembersMenuHost : MembersMenuModuleDelegate {
    fun openMenu()
    override fun closeMenu()
    override fun resetMenu()
}
