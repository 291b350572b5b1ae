/*
 * Turns one bound receiver and an integer selector into a single-argument function. invoke casts
 * the receiver and the argument to the types the selected kind needs and forwards them to one
 * setter or static helper. Both fields are fixed at construction, so an instance runs the same
 * branch on every call. Any kind outside 0 to 10 reaches the list-append branch.
 */
package app.dispatch

import com.calbeza.activitylimitmodule.MembersRealityCheckView
import app.cardstack.CardStackRefreshView
import com.calbeza.footermodule.FooterView
import com.calbeza.formlib.FormInputField
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.util.AnalyticsLogger
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.pushmessagemodule.EscalatedActivityView
import com.calbeza.tabbarmodule.hint.HintBubble

// One-argument callback bound to [receiver]; [kind] selects which body runs.
@Suppress("UNCHECKED_CAST")
internal class PropertySetterFunction1(
  @JvmField val receiver: Any?,
  @JvmField val kind: Int
) : Function1<Any?, Any?> {

  /**
   * Every cast here is to a non-null type, so a null argument throws, and so does a receiver or
   * argument of the wrong class, before any call is made.
   */
  override fun invoke(v: Any?): Any? {
    return when (kind) {
      // LoginView here is the class from this package, since no LoginView is imported.
      0 -> (receiver as LoginView).setY(v as kotlin.Float)
      1 -> SpinnerView.setAlphaStatic(receiver as SpinnerView, v as kotlin.Float)
      2 -> (receiver as CardStackRefreshView).setHeight(v as kotlin.Float)
      3 -> MembersRealityCheckView.onLayoutSizeChanged(receiver as MembersRealityCheckView, v as ViewportMetrics)
      4 -> FooterView.ExternalLinkButton.openExternalLink(receiver as FooterView.ExternalLinkButton, v as Tap)
      5 -> FormInputField.applyText(receiver as FormInputField, v as kotlin.String)
      6 -> AnalyticsLogger.onLogsSentBridge(receiver as AnalyticsLogger, v as ByteArray)
      7 -> LoggedInHeaderView2.toggleMembersMenuAction(receiver as LoggedInHeaderView2, v as Tap)
      8 -> HeaderView2.resizeLogo(receiver as HeaderView2, v as ViewportMetrics)
      9 -> EscalatedActivityView.onLayoutSize(receiver as EscalatedActivityView, v as ViewportMetrics)
      10 -> HintBubble.applyFadeOffset(receiver as HintBubble, v as kotlin.Float)
      else -> {
        (receiver as kotlin.collections.ArrayList<kotlin.String>).add(v as kotlin.String)
        // The receiver must be a list of strings. The argument is appended and the Boolean from
        // add is dropped in favour of Unit. For example, kind 11 on an empty list with "x" leaves
        // a list of one element.
        Unit
      }
    }
  }
}
