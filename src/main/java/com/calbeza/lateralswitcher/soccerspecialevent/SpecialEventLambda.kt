/*
 * Wraps one of five handler calls in a single function object: kind picks the target, owner and
 * argument are fixed at construction, and p1 is the per-call Tap or ViewportMetrics.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import jalvedor.JalvedorView
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderModule
import com.calbeza.mainmodule.MainModule
import com.calbeza.membersmenumodule.OfferView
import com.calbeza.startupmodule.WelcomeScreenButton
import kotlin.jvm.internal.Ref
import app.launcher.QuickDepositOverlay

class SpecialEventLambda(val kind: Int, val owner: ComponentView, val argument: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (kind) {
        // Kind 0 routes taps to SpecialEventStemView.onTap, and any kind outside 0 to 3 takes the
        // last branch. A null argument or p1 fails at !!, and a mismatched type throws
        // ClassCastException.
        0 -> SpecialEventStemView.onTap(owner as SpecialEventStemView, argument!! as TopicStem, p1!! as Tap)
        1 -> MainModule.resizeHeight(owner as JalvedorView, argument!! as MainModule, p1!! as ViewportMetrics)
        2 -> OfferView.onOfferClick(owner as OfferView, argument!! as TopicStem, p1!! as Tap)
        3 -> WelcomeScreenButton.onLaunchTap(owner as WelcomeScreenButton, argument!! as String, p1!! as Tap)
        else -> QuickDepositOverlay.applyPanelWidth(owner as HeaderModule, argument!! as Ref.FloatRef, p1!! as ViewportMetrics)
    }
}
