package com.calbeza.tabbarmodule

/**
 * Selection callbacks for the My Bets tab. On a long press, clearSelection3 runs before
 * onMyBetsSelected.
 */
interface MyBetsTabListener {
    fun clearSelection3()
    fun onMyBetsSelected(selectedItem: MyBetsTabBarItem)
}
