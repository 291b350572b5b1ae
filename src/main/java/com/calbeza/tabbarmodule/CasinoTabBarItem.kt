package com.calbeza.tabbarmodule

import android.content.Context
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.ModuleId

/**
 * Tab bar item for the casino, labelled with the page data's label when it has one; it can be held.
 */
class CasinoTabBarItem(context: Context, private val tabLabel: String? = null) : HeldTabBarItem(context) {
    override var tabType: NavigationTab? = NavigationTab.CASINO
    override var imageName = if (UiState.darkMode) "tabbarmodule/Casino/Casino.png" else "tabbarmodule/Casino/Casino-Light.png"
    override var mlKey = "casino"

    override fun onFirstAttach() {
        super.onFirstAttach()
        tabLabel?.let { text -> label.subscribe(mlKey, ModuleId.TabBarModule) { text } }
    }

    override fun onHeld(tabBar: TabBarModule) = tabBar.onCasinoHeld()

    override fun onSelected(tabBar: TabBarModule) = tabBar.onCasinoSelected(this)
}
