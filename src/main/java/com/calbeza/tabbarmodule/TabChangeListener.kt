/*
 * Callbacks for a tab selection, and for a tab change that carries a back-button flag.
 */
package com.calbeza.tabbarmodule

import com.calbeza.gen6.navigation.NavigationTab

interface TabChangeListener {
    fun onTabSelected(selectedTab: NavigationTab)

    fun onTabChangedFromBack(selectedTab: NavigationTab, fromBackButton: Boolean)
}
