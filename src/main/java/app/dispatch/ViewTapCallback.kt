/*
 * Binds a receiver and an integer selector into a one-argument function. invoke casts both to the
 * types the selected kind needs and calls one static helper. The fields are fixed at construction,
 * so an instance always takes the same branch. Any kind other than 0 to 18 takes the else branch,
 * which hands back the receiver itself.
 */
package app.dispatch

import android.content.Context
import app.ui.toggle.SwitchThumb
import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.gen6.ui.DarkwashView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.headermodule.regulatoryheader.RegulatoryLinkButton
import com.calbeza.loginmodule.PasscodeSetupRequester
import com.calbeza.mainmodule.BreachDialogueManager
import com.calbeza.mainmodule.LastLoginModal
import com.calbeza.mainmodule.MainModule
import com.calbeza.openaccountmodule.AccountTextField
import com.calbeza.openaccountmodule.AddressLookupField
import com.calbeza.openaccountmodule.FormFieldContainer
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.openaccountmodule.OpenAccountSubmitField
import com.calbeza.optimovemodule.OptimoveInAppInterceptor
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sharemodule.ShareImageLoader
import com.calbeza.sportsbook.SportsbookView
import com.optimove.android.optimobile.InAppMessageInterceptorCallback

// One-argument callback bound to [receiver]; [kind] selects which body runs.
@Suppress("UNCHECKED_CAST")
internal class ViewTapCallback(
  @JvmField val receiver: Any?,
  @JvmField val kind: Int
) : Function1<Any?, Any?> {

  /**
   * A null or wrongly typed receiver or argument throws at its cast, before any helper runs.
   */
  override fun invoke(v: Any?): Any? {
    return when (kind) {
      // onDelegateRequested, shown above in LoginHelpPopupView, ignores the Tap and calls onClose
      // on the popup's delegate, doing nothing when no delegate is set. The Tap cast must still
      // succeed.
      0 -> LoginHelpPopupView.onDelegateRequested(receiver as LoginHelpPopupView, v as Tap)
      1 -> SwitchThumb.setThumbY(receiver as SwitchThumb, v as kotlin.Float)
      2 -> InactivityLimitController.dispatchModal(receiver as InactivityLimitController, v as kotlin.String)
      3 -> PopupManager.fadeOverlayOut(receiver as DarkwashView, v as kotlin.Float)
      4 -> LoggedInHeaderView2.trackDepositCtaClickAction(receiver as LoggedInHeaderView2, v as Tap)
      5 -> HeaderView2.onJoinTapped(receiver as HeaderView2, v as Tap)
      6 -> RegulatoryLinkButton.onSizeMeasured(receiver as RegulatoryLinkButton, v as ViewportMetrics)
      7 -> PasscodeSetupRequester.handleError(receiver as PasscodeSetupRequester, v as kotlin.String)
      8 -> BreachDialogueManager.onDialogueMessage(receiver as BreachDialogueManager, v as ByteArray)
      9 -> LastLoginModal.loadStemData(receiver as LastLoginModal, v as kotlin.String)
      10 -> MainModule.applyViewportMetrics(receiver as MainModule, v as ViewportMetrics)
      11 -> OpenAccountCheckItem.setSpinnerAlphaOutBridge(receiver as OpenAccountCheckItem, v as kotlin.Float)
      // Kind 12 is bound to a String rather than a view, and passes it along with the String
      // argument.
      12 -> AddressLookupField.onSearchError(receiver as kotlin.String, v as kotlin.String)
      13 -> FormFieldContainer.applyBottomLayout(receiver as FormFieldContainer, v as ViewportMetrics)
      14 -> OpenAccountSubmitField.onFormChanged(receiver as OpenAccountSubmitField, v as Tap)
      15 -> AccountTextField.handleLabelFadeOut(receiver as AccountTextField, v as kotlin.Float)
      16 -> {
            // The receiver here is the Optimove SDK's interceptor callback, not an app view. The
            // Boolean argument is passed along with it.
            val interceptor = receiver as InAppMessageInterceptorCallback
            val value = v as kotlin.Boolean
            OptimoveInAppInterceptor.Companion.showOrSuppress(interceptor, value)
        }
      17 -> SwitcherCard.setScrollOffsetRef2(receiver as SwitcherCard, v as kotlin.Float)
      18 -> {
            // Only the Function1 shape of this receiver is checked at runtime. It is passed after
            // the String argument, which is the reverse of the order used in the function-receiver
            // branch of SwitchTargetFunction.
            val guard = receiver as (Any?) -> Any?
            ShareImageLoader.onImageLoadFailed(v as kotlin.String, guard)
        }
      else -> {
            // The else branch only checks that the argument is a Context and then discards it. It
            // returns the receiver cast to SportsbookView, so invoke yields the bound view; for
            // example, kind 19 with any Context returns the receiver.
            v as Context
            receiver as SportsbookView
        }
    }
  }
}
