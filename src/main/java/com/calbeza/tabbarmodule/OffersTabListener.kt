package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the Offers tab. On a long press, onOffersHeld runs before
 * onOffersSelected.
 */
interface OffersTabListener {
    fun onOffersHeld()
    fun onOffersSelected(selectedItem: OffersTabBarItem)
}
