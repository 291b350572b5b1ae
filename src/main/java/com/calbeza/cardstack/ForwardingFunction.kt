/*
 * Holds an index and two captured values. When called with one argument, it casts all three to the
 * types of the static handler that index selects. Indexes 0 to 3 each have their own branch, and
 * any other value reaches the menu-bar handler.
 */
package com.calbeza.cardstack

import android.content.Context
import android.graphics.Outline
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderView2
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.membersmenumodule.MembersMenuBar
import kotlin.jvm.internal.Ref

class ForwardingFunction(
    val index: Int,
    val arg0: Any,
    val arg1: Any
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        when (index) {
            0 -> SnapshotCardView.SnapshotOutlineProvider.invokeRoundRectOutline(arg0 as SnapshotCardView, arg1 as Outline, p1 as ViewportMetrics)
            // Unlike the other branches, this one passes arg1 first, then the argument, and arg0
            // last.
            1 -> CardStack.applyScroll(arg1 as EaseFunction, p1 as Float, arg0 as CardStack)
            2 -> HeaderView2.measureLayout(arg0 as Ref.FloatRef, arg1 as Ref.FloatRef, p1 as ViewportMetrics)
            3 -> LateralSwitcher2.saveBytes(arg0 as Context, arg1 as String, p1 as ByteArray)
            else -> MembersMenuBar.bridgeUpdateIndicatorWidth(arg0 as MembersMenuBar, arg1 as Ref.FloatRef, p1 as ViewportMetrics)
        }
    }
}
