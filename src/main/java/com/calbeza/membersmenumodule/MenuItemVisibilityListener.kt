/*
 * Declares callbacks for a menu item being hidden or shown again.
 */
package com.calbeza.membersmenumodule

interface MenuItemVisibilityListener {
    fun onHide()
    fun onShow()
}
