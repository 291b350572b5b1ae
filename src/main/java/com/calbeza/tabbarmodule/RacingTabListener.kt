package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the Racing tab. On a long press, onRacingHeld runs before
 * onRacingSelected.
 */
interface RacingTabListener {
    fun onRacingHeld()
    fun onRacingSelected(selectedItem: RacingTabBarItem)
}
