/*
 * Single-argument callback: kind 0 sends a Tap to CardHeaderView.onCrossTapped, kind 1 sends
 * ViewportMetrics to InstantGamesCard, and any other kind passes them to RacingCardView with a
 * FloatRef target.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/**
 * Single-argument callback that forwards to the handler selected by [kind].
 */
internal class Function1Adapter(
    private val target: Any,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> CardHeaderView.onCrossTapped(target as CardHeaderView, p1 as Tap)
            1 -> InstantGamesCard.resetYCallback(target as InstantGamesCard, p1 as ViewportMetrics)
            else -> RacingCardView.updateOverScrollWrapper(target as Ref.FloatRef, p1 as ViewportMetrics)
        }
}
