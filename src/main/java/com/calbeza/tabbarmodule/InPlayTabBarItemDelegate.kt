package com.calbeza.tabbarmodule

/**
 * Callbacks of the In-Play tab. On a long press, onInPlayHeld runs before onInPlayTabSelected.
 */
interface InPlayTabBarItemDelegate {
    fun onInPlayHeld()
    fun onInPlayTabSelected(selectedItem: InPlayTabBarItem)
}
