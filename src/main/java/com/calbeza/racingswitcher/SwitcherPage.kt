/*
 * A stem-observing layout node that carries page data and select and reset actions.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

interface SwitcherPage: LayoutNode, StemObserver {
    var pageData: String
    fun select()
    fun reset()
}
