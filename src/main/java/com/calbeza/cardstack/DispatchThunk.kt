/*
 * Stores a numeric kind, a receiver and one argument so a single no-argument function class can
 * stand in for six different static calls. `invoke` picks the target from `kind` and casts both
 * stored values to that target's parameter types.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.data.TopicStem
import com.calbeza.headermodule.regulatoryheader.RegulatoryImageView2
import com.calbeza.loginmodule.LoginManager
import com.calbeza.loginmodule.LoginPreferences
import com.calbeza.membersmenumodule.AlertsPopupView
import com.calbeza.racingswitcher.RacingSwitcherView
import com.calbeza.racingswitcher.SwitcherPage
import com.calbeza.racingswitcher.SwitcherPage2
import kotlin.jvm.internal.Ref
import renronia.Stem

class DispatchThunk(
    val kind: Int,
    val receiver: Any,
    val arg1: Any,
) : () -> Any? {

    override fun invoke(): Any? {
        // Kinds 0 to 4 each map to one target, and every other value, negatives included, falls
        // through to `invokeAdjustOffset`. Mismatched types throw only when invoked.
        return when (kind) {
            0 -> CardStackView2.updateWebViewPosition(receiver as CardStackView2, arg1 as Stem)
            1 -> RegulatoryImageView2.openUrlPair(receiver as String, arg1 as String)
            2 -> LoginManager.refreshPreferences(receiver as LoginPreferences, arg1 as LoginManager)
            3 -> AlertsPopupView.getCenteredY(receiver as Ref.FloatRef, arg1 as AlertsPopupView)
            4 -> SwitcherPage2.setStemAction(receiver as SwitcherPage2, arg1 as TopicStem)
            else -> RacingSwitcherView.invokeAdjustOffset(receiver as SwitcherPage, arg1 as RacingSwitcherView)
        }
    }
}
