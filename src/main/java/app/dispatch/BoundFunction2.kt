/*
 * Adapts a one-argument callback that needs two extra captured values. invoke picks one of seven
 * static handlers by kind, casts first, second and the incoming value, then passes them in
 * whatever order that handler declares.
 */
package app.dispatch

import android.content.Context
import app.popup.FullscreenChromeClient
import com.calbeza.cardstack.Card
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.CardStackView2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.membersmenumodule.AlertsSection
import com.calbeza.membersmenumodule.OfferItemView
import com.calbeza.racingswitcher.RacingStatusBarPage
import com.calbeza.startupmodule.UpdateInstructionsView

// Shared unary callback with two captured values; [kind] selects the static body that receives them and the argument.
class BoundFunction2(val kind: Int, val first: Any, val second: Any) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? = when (kind) {
        // Argument order differs per handler. Kind 0 puts the value between first and second, kind
        // 1 puts it first, and the rest put it last. If first and second are swapped at
        // construction, the call throws a ClassCastException when the callback runs.
        0 -> LoginView.resizeResultView(
            first as LoginErrorView, value as Float, second as LoginView)
        1 -> FullscreenChromeClient.scheduleLayoutFromHost(
            value as ViewportMetrics, first as ComponentView, second as FullscreenChromeClient)
        2 -> CardStack.resizeCard(
            first as kotlin.jvm.internal.Ref.FloatRef, second as Card, value as ViewportMetrics)
        3 -> CardStackView2.onSwitcherPageSelected(
            first as CardStackView2, second as RacingStatusBarPage, value as String)
        // The second captured value must itself be a BoundThunk2, so this callback carries another
        // shared callback.
        4 -> AlertsSection.GlobalAlertSwitchItem.onPermissionCheck(
            first as Context, second as BoundThunk2, value as Boolean)
        5 -> OfferItemView.drawDivider(
            first as ShapeCanvas, second as ScaledRect, value as ViewportMetrics)
        else -> UpdateInstructionsView.installApkAction(
            first as UpdateInstructionsView, second as String, value as Tap)
    }
}
