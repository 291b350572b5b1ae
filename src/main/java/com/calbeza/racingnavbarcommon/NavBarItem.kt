/*
 * A layout node that observes topic stems, holds page data and an active flag, and lays itself out
 * from swipe ratios.
 */
package com.calbeza.racingnavbarcommon

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

interface NavBarItem: LayoutNode, StemObserver {
    var active: Boolean
    var pageData: String

    fun reset()
    fun select()
    fun onSwipeRatio(ratio: Float)
    fun applySwipeLayout(ratio: Float, nextRaceWidth: Float, hGap: Float)
}
