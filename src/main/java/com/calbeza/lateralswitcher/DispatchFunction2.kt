package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.internal.Ref.FloatRef

// Forwards the viewport callback to the handler selected by kind
class DispatchFunction2(
    val rightEdge: FloatRef,
    val kind: Int,
) : (ViewportMetrics) -> Unit {
    override fun invoke(it: ViewportMetrics) {
        // Kind 0 goes to LateralSwitcherView. Every other value goes to LateralSwitcherContainer.
        when (kind) {
            0 -> LateralSwitcherView.measureCallback(rightEdge, it)
            else -> LateralSwitcherContainer.measureCallback(rightEdge, it)
        }
    }
}
