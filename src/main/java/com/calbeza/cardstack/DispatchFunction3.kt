/*
 * Forwards one ViewportMetrics callback to one of three static handlers chosen by handlerId,
 * passing along the stored receiver and float parameter.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.mainmodule.tabs.TabHeaderView
import com.calbeza.openaccountmodule.StemLabelView
import kotlin.jvm.internal.Ref

class DispatchFunction3(
    val receiver: Any,
    val parameter: Float,
    val handlerId: Int
) : Function1<ViewportMetrics, Unit> {

    override fun invoke(p1: ViewportMetrics) {
        // Receiver is cast to match handlerId; any id other than 0 or 1 goes to StemLabelView, and
        // a mismatched receiver throws ClassCastException.
        when (handlerId) {
            0 -> CardStack.updateScroll(this.receiver as Ref.FloatRef, this.parameter, p1)
            1 -> TabHeaderView.onHeightUpdate(this.receiver as TabHeaderView, this.parameter, p1)
            else -> StemLabelView.onSlideToBottom(this.receiver as StemLabelView, this.parameter, p1)
        }
    }

}
