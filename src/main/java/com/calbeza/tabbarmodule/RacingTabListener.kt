package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the Racing tab. On a long press, clearSelection2 runs before
 * onRacingSelected.
 */
interface RacingTabListener {
    fun clearSelection2()
    fun onRacingSelected(selectedItem: RacingTabBarItem)
}
