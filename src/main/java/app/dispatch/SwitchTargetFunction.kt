/*
 * Binds a receiver and an integer selector into a one-argument function. invoke casts the receiver
 * and the argument to the types the selected kind needs, then forwards them to a setter or static
 * helper, or, for kind 26, formats a map entry itself. Receiver and kind are set once, so each
 * instance keeps running one branch. Any unmatched kind treats the receiver as a HeaderModule and
 * sets its y from the argument.
 */
package app.dispatch

import timing.ResultData
import app.ui.toggle.ToggleSwitch
import com.calbeza.editbetsmodule.EditBetsModule
import com.calbeza.footermodule.FooterView
import com.calbeza.formlib.FormInputField
import com.calbeza.formlib.Validatable
import com.calbeza.gen6.data.RuleRegistry
import com.calbeza.gen6.data.ServiceRule
import com.calbeza.gen6.ui.StemContainerView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextFieldView
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.headermodule.HeaderModule
import com.calbeza.headermodule.regulatoryheader.RegulatoryTextLabel
import com.calbeza.lateralswitcher.FixtureScoreRow
import com.calbeza.lateralswitcher.LateralSwitcher
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.mainmodule.OffersPage
import com.calbeza.membersmenumodule.EventAlertSubscriptionView
import com.calbeza.openaccountmodule.AddressLookupField
import com.calbeza.openaccountmodule.FieldReferAFriendTerms
import com.calbeza.openaccountmodule.OpenAccountUsernameField
import com.calbeza.openaccountmodule.SizedFieldView
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.quickdepositmodule.QuickDepositButton
import com.calbeza.sitesearchmodule.SearchBarView
import com.calbeza.tabbarmodule.hint.HintBubble

// One-argument callback bound to [receiver]; [kind] selects which body runs.
@Suppress("UNCHECKED_CAST")
internal class SwitchTargetFunction(
  @JvmField val receiver: Any?,
  @JvmField val kind: Int
) : Function1<Any?, Any?> {

  /**
   * A receiver or argument of the wrong class, or a null one, throws at its cast, and no helper is
   * reached.
   */
  override fun invoke(v: Any?): Any? {
    return when (kind) {
      // Kind 0 needs the LoginView of this package, while kind 14 names
      // com.calbeza.loginmodule.LoginView in full, so the two branches accept different receiver
      // classes.
      0 -> (receiver as LoginView).setY(v as kotlin.Float)
      1 -> ToggleSwitch.setThumbX(receiver as ToggleSwitch, v as kotlin.Float)
      2 -> EditBetsModule.removeOverlayCallback(receiver as EditBetsModule, v as ResultData)
      3 -> FooterView.FooterImageItem.onImageDataReceived(receiver as FooterView.FooterImageItem, v as ByteArray)
      4 -> FormInputField.applyValidation(receiver as FormInputField, v as Validatable)
      // Kind 5 expects both the receiver and the argument to be ServiceRule values.
      5 -> RuleRegistry.matchesRule(receiver as ServiceRule, v as ServiceRule)
      6 -> TextFieldView.notifyFocusStateAdapter(receiver as TextFieldView, v as kotlin.Boolean)
      7 -> GeolocationService.appConfigResponded(receiver as GeolocationService, v as ByteArray)
      8 -> RegulatoryTextLabel.onSizeMeasured(receiver as RegulatoryTextLabel, v as ViewportMetrics)
      9 -> LateralSwitcher.fadeContainerIn(receiver as LateralSwitcher, v as kotlin.Float)
      10 -> FixtureScoreRow.applyContainerAlpha(receiver as FixtureScoreRow, v as kotlin.Float)
      11 -> LateralSwitcher2.setOverlayAlphaFromMenu(receiver as LateralSwitcher2, v as kotlin.Float)
      12 -> SpecialEventSwitcherView.fadeBackgroundAlt(receiver as SpecialEventSwitcherView, v as kotlin.Float)
      13 -> LoginManager2.forwardDomainCompleteBytes(receiver as LoginManager2, v as ByteArray)
      14 -> {
          val floatValue = v as kotlin.Float
          (receiver as com.calbeza.loginmodule.LoginView).setY(floatValue)
      }
      15 -> OffersPage.onHeaderLaidOut(receiver as OffersPage, v as ViewportMetrics)
      16 -> EventAlertSubscriptionView.onDetailTap(receiver as EventAlertSubscriptionView, v as Tap)
      17 -> (receiver as StemContainerView).setAlpha(v as kotlin.Float)
      18 -> AddressLookupField.onLocateResponse(receiver as AddressLookupField, v as ByteArray)
      19 -> SizedFieldView.applySizeChange(receiver as SizedFieldView, v as ViewportMetrics)
      20 -> FieldReferAFriendTerms.onTermsData(receiver as FieldReferAFriendTerms, v as ByteArray)
      21 -> OpenAccountUsernameField.setLabelAlphaCallback(receiver as OpenAccountUsernameField, v as kotlin.Float)
      22 -> {
          // At runtime only the Function1 shape is checked. Its parameter types are erased, which
          // is why the class suppresses unchecked-cast warnings.
          val setText = receiver as (Any?) -> Any?
          AlertsAPI.onEventAlertsBytes(setText, v as ByteArray)
      }
      23 -> QuickDepositButton.handleTapCallback(receiver as QuickDepositButton, v as Tap)
      24 -> SearchBarView.forwardLayoutChanged(receiver as SearchBarView, v as ViewportMetrics)
      25 -> HintBubble.dismissOnTapAction(receiver as HintBubble, v as Tap)
      // Kind 26 renders one map entry as key=value. For example, key "a" with value 1 gives "a=1".
      26 -> {
          val entry = v as kotlin.collections.Map.Entry<*, *>
          val map = receiver as kotlin.collections.AbstractMap<*, *>
          val builder = StringBuilder()
          // A key that is the map itself prints as (this Map). Calling toString on it would format
          // the whole map, which would format this entry again without end. A null key prints as
          // null.
          val keyStr = entry.key.let { if (it === map) "(this Map)" else it.toString() }
          builder.append(keyStr).append('=')
          // The value gets the same identity check. For example, key "k" with a null value gives
          // "k=null".
          val valueStr = entry.value.let { if (it === map) "(this Map)" else it.toString() }
          // The built string is what invoke returns for this kind.
          builder.append(valueStr).toString()
      }
      else -> (receiver as HeaderModule).setY(v as kotlin.Float)
    }
  }
}
