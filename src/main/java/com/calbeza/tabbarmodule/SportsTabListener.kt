/*
 * Callbacks for a press on the sports tab and for choosing a sports item.
 */
package com.calbeza.tabbarmodule

interface SportsTabListener {
    fun onSportsTabPressed()

    fun onSportsItemSelected(selectedItem: SportsTabItem)
}
