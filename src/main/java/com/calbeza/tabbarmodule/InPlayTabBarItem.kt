/*
 * Supplies In-Play values to HeldTabBarItem. The icon is chosen once, from the dark-mode flag at
 * construction. A hold calls onInPlayHeld and then onInPlayTabSelected, while a tap calls only
 * onInPlayTabSelected.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.UiState

/**
 * Tab bar item for In-Play; it can be held.
 */
class InPlayTabBarItem(context: Context) : HeldTabBarItem(context) {
    override var tabType: NavigationTab? = NavigationTab.INPLAY
    override var imageName = if (UiState.darkMode) "tabbarmodule/In-Play/In-Play.png" else "tabbarmodule/In-Play/In-Play-Light.png"
    override var mlKey = "inplay"

    override fun onHeld(tabBar: TabBarModule) = tabBar.onInPlayHeld()

    override fun onSelected(tabBar: TabBarModule) = tabBar.onInPlayTabSelected(this)
}
