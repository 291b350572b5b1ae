/*
 * A layout node that a menu can tell to refresh through refreshItem.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.LayoutNode

interface RefreshableMenuItem : LayoutNode {

    fun refreshItem()
}
