/*
 * A one-argument function object that stores three captured values. On each call it passes them,
 * together with the call's argument, to one of three static handlers chosen by index, casting
 * every value to the type that handler takes.
 */
package com.calbeza.cardstack

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.Layout2
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.runLayoutOnce
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.pushnotificationslib.PushPreferences
import kotlin.jvm.internal.Ref
import switcher.SwitcherView

class AlertsForwardingFunction(
    val arg0: Any,
    val index: Int,
    val arg1: Any,
    val arg2: Any
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        // Only 0 and 1 pick their own branches. Any other index falls through to the alerts
        // handler.
        when (index) {
            0 -> CardStackSection.layoutWebView(arg0 as SwitcherView, arg1 as CardStackSection, arg2 as BridgedWebView, p1 as ViewportMetrics)
            1 -> runLayoutOnce(arg0 as Layout2, arg1 as Ref.BooleanRef, arg2 as () -> Unit, p1 as LayoutView)
            else -> AlertsAPI.onClassificationSubscriptionsBytes(arg0 as AlertsAPI, arg1 as PushPreferences, arg2 as List<Nothing>, p1 as ByteArray)
        }
    }
}
