package com.calbeza.tabbarmodule

/**
 * Selection callback that a home tab item sends to its tab bar.
 */
interface HomeTabBarItemDelegate {
    fun onHomeTabSelected(selectedItem: HomeTabBarItem)
}
