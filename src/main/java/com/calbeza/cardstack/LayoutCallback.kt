/*
 * Turns `CardStackLayoutView.onLayoutCallback` into a `ViewportMetrics` listener, passing the
 * stored float ref, float and card with each metrics value.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.internal.Ref

class LayoutCallback(
    val arg2: Card,
    val receiver: Ref.FloatRef,
    val arg1: Float,
) : (ViewportMetrics) -> Any? {

    override fun invoke(p1: ViewportMetrics): Any? {
        return CardStackLayoutView.onLayoutCallback(
            receiver,
            arg1,
            arg2,
            p1,
        )
    }
}
