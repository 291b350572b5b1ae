/*
 * Adapts a one-argument callback that carries two captured values. invoke picks one of four static
 * handlers by kind and passes first, second and the incoming value in each handler's own order.
 */
package app.dispatch

import com.calbeza.applicationpreferences.MOSUserPreferences
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.headermodule.regulatoryheader.HorizontalGapLayout
import com.calbeza.mainmodule.VersionChecker

// Shared unary callback with two captured values; [kind] selects the static body that receives them and the argument.
class DispatchFunction1(val kind: Int, val first: Any, val second: Any) : (Any?) -> Any? {

    /**
     * In the fallback branch, first is a String and second is the VersionChecker, with the byte
     * array last. Any kind other than 0, 1 or 2 takes this path, so a wrong kind fails on the
     * String cast.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> LoginErrorView.bridgeInfoButtonTapped(
            first as LoginErrorView.ViewState, second as LoginErrorView, value as Tap)
        1 -> LoggedInHeaderView2.onBalanceClicked(
            first as LoggedInHeaderView2, second as MOSUserPreferences, value as Tap)
        2 -> HorizontalGapLayout.centerOnResize(
            first as HorizontalGapLayout, second as kotlin.jvm.internal.Ref.FloatRef, value as ViewportMetrics)
        else -> VersionChecker.onLatestVersionReceived(
            first as String, second as VersionChecker, value as ByteArray)
    }
}
