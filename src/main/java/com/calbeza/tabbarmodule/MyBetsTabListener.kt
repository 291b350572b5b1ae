package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the My Bets tab. On a long press, onMyBetsHeld runs before
 * onMyBetsSelected.
 */
interface MyBetsTabListener {
    fun onMyBetsHeld()
    fun onMyBetsSelected(selectedItem: MyBetsTabBarItem)
}
