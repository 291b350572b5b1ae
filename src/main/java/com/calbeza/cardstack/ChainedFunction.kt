/*
 * A one-argument function object that stores four captured values and, when called, casts them and
 * the argument to the types of one of three static handlers picked by index. Every index other
 * than 0 and 1 uses the alerts branch.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.mainmodule.InPlayCard
import com.calbeza.membersmenumodule.AlertsPopupView
import com.calbeza.pushnotificationslib.EventAlertsResponse
import kotlin.jvm.internal.Ref

class ChainedFunction(
    val arg0: Any,
    val arg1: Any,
    val arg2: Any,
    val arg3: Any,
    val index: Int
) : (Any) -> Unit {
    /**
     * Builds an index 0 instance. The callback given third is stored as arg3 and the web view
     * given fourth as arg2, which matches the order branch 0 reads them in.
     */
    constructor(
        arg0: WebCardPage,
        arg1: BridgedWebView,
        arg3: () -> Unit,
        arg2: BridgedWebView
    ) : this(arg0, arg1, arg2, arg3, 0)

    override fun invoke(p1: Any) {
        when (index) {
            0 -> WebCardPage.scrollAndResize(arg0 as WebCardPage, arg1 as BridgedWebView, arg3 as () -> Unit, arg2 as BridgedWebView, p1 as ViewportMetrics)
            1 -> InPlayCard.openInPlayEventFromTopic(arg0 as InPlayCard, arg1 as String, arg2 as String, arg3 as String, p1 as String)
            else -> AlertsPopupView.onAlertsLoadedAction(arg0 as Ref.ObjectRef<Any?>, arg1 as CountdownTimer, arg2 as CountdownTimer, arg3 as AlertsPopupView, p1 as EventAlertsResponse)
        }
    }
}
