package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the Offers tab. On a long press, clearSelection runs before
 * onOffersSelected.
 */
interface OffersTabListener {
    fun clearSelection()
    fun onOffersSelected(selectedItem: OffersTabBarItem)
}
