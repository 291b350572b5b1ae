/*
 * A layout node and stem observer that holds an optional PageDelegate.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

interface PageHost : LayoutNode, StemObserver {
    var delegate: PageDelegate?
}
