/*
 * Callbacks for a press on the virtuals tab and for choosing a virtuals item.
 */
package com.calbeza.tabbarmodule

interface VirtualsTabListener {
    fun onVirtualsTabPressed()

    fun onVirtualsItemSelected(selectedItem: VirtualsTabItem)
}
