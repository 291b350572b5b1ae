/*
 * Lets one Function1 type stand for six handlers. switchId selects a static handler, and the
 * stored target and the argument are cast to that handler's types. Ids 0 to 4 name specific
 * handlers, and any other id falls through to FixtureScoreRow.applyContainerFade.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.ViewportMetrics

/**
 * Single-argument callback that dispatches on [switchId] to the handler for [target].
 */
class SwitchLambda(
    @JvmField val target: Any,
    @JvmField val switchId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // A target or argument of the wrong type, including a null argument, makes the cast throw
        // when invoke is called. Id 0 takes a String, id 1 a ViewportMetrics, and every other id a
        // Float.
        return when (switchId) {
            0 -> MatchAdvantageView.TeamNamePopup.formatTeamName(
                target as MatchAdvantageView.TeamNamePopup,
                p1 as String
            )
            1 -> LateralSwitcherPopup.onCaptureRightEdge(
                target as kotlin.jvm.internal.Ref.FloatRef,
                p1 as ViewportMetrics
            )
            2 -> LateralScoreItem.applyAnimatedValue(
                target as LateralScoreItem,
                p1 as Float
            )
            3 -> LateralSwitcher.fadeHomeBarOut(
                target as LateralSwitcher,
                p1 as Float
            )
            4 -> LateralSwitcherItem2.forwardSelectionIndicatorAlphaFromAnim(
                target as LateralSwitcherItem2,
                p1 as Float
            )
            else -> FixtureScoreRow.applyContainerFade(
                target as FixtureScoreRow,
                p1 as Float
            )
        }
    }
}
