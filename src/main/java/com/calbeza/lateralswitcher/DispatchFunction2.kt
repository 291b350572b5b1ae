package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.internal.Ref.FloatRef

// Forwards the viewport callback to the handler selected by kind
class DispatchFunction2(
    val rightEdge: FloatRef,
    val kind: Int,
) : (ViewportMetrics) -> Unit {
    override fun invoke(it: ViewportMetrics) {
        // Both captured viewport observers (LateralSwitcherView's font fitting, kind 0, and the
        // others) store the viewport width in the captured reference.
        rightEdge.element = it.width
    }
}
