/*
 * Wraps one of two static calls as a one-argument function: `kind` 0 routes to
 * `RacingCardView.collectAnteStems`, and any other value routes to
 * `LottoLateralSwitcher.openStemPage`.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.Tap
import com.calbeza.lateralswitcher.LottoLateralSwitcher
import kotlin.jvm.internal.Ref

class DispatchFunction(
    val receiver: Any,
    val kind: Int,
    val arg1: Any?,
    val arg2: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // The casts run only on invoke, so stored values or a `p1` that don't fit the chosen kind
        // throw `ClassCastException` at that point.
        return when (kind) {
            0 -> RacingCardView.collectAnteStems(
                receiver as Ref.ObjectRef<Any?>,
                arg1 as SwipeTopics,
                arg2 as RacingCardView,
                p1 as String,
            )
            else -> LottoLateralSwitcher.openStemPage(
                receiver as LottoLateralSwitcher,
                arg1 as TopicStem,
                arg2 as String,
                p1 as Tap,
            )
        }
    }
}
