/*
 * A function object that forwards its single argument to one of several handlers, chosen by the
 * idx fixed at construction. Indexes 0 to 2 hand the argument as a Float to item and switcher
 * handlers; any other index stores the viewport width minus 25 in a FloatRef target.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.internal.Ref

// Dispatches a single-argument callback to the handler selected by idx.
class LambdaSwitch(val target: Any, val idx: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Each cast and !! throws when target has a different type or p1 is null. The default
        // branch gives 375 for a width of 400 and returns Unit.
        return when (idx) {
            0 -> LateralSwitcherItem4.applyAwayBarAlphaHandler(target as LateralSwitcherItem4, (p1 as Float?)!!)
            1 -> LateralScoreItem.forwardAwayBarAlpha(target as LateralScoreItem, (p1 as Float?)!!)
            2 -> LateralSwitcher2.onScrolled(target as LateralSwitcher2, (p1 as Float?)!!)
            else -> {
                (target as Ref.FloatRef).element = (p1 as ViewportMetrics).width - 25
                Unit
            }
        }
    }
}
