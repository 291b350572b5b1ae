package com.calbeza.tabbarmodule

/**
 * Callbacks of the casino tab. On a long press, onCasinoHeld runs before onCasinoSelected.
 */
interface CasinoTabBarItemDelegate {
    fun onCasinoHeld()
    fun onCasinoSelected(selectedItem: CasinoTabBarItem)
}
