/*
 * Builds one-argument Kotlin functions from a target and an integer kind. invoke picks a static
 * callback by kind, casts the target and the argument to that callback's parameter types, and
 * returns whatever the callback returns. The argument is cast to one of Float, ViewportMetrics,
 * Tap, ResultData, ByteArray, String or EditText. Both casts happen only when invoke runs, so a
 * wrong target or argument type for the chosen kind throws a ClassCastException there. Kind 1 is
 * the only branch that ignores its argument, and it runs two steps in sequence.
 */
package app.dispatch

import android.widget.EditText
import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.footermodule.FooterView
import com.calbeza.formlib.SubmitButtonField
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.lateralswitcher.LateralSwitcherRow
import com.calbeza.lateralswitcher.StemLabelBase
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.BreachDialogueManager
import com.calbeza.mainmodule.CasinoWebsiteView
import com.calbeza.openaccountmodule.AccountTextField
import com.calbeza.openaccountmodule.AddressLookupField3
import com.calbeza.openaccountmodule.LabelledFormField
import com.calbeza.openaccountmodule.OpenAccountTextField3
import com.calbeza.openaccountmodule.PinInputView
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.QuickDepositView2
import com.calbeza.quickdepositmodule.WinLossManager
import com.calbeza.racingnavbar.MeetingRaces
import com.calbeza.racingswitcher.RacingCardView
import com.calbeza.racingswitcher.SwitcherCard
import timing.ResultData
import unnamed.PopupView

/**
 * `Function1` that passes [target] and its argument to the static callback
 * selected by [kind]; any unlisted [kind] takes the switcher-card callback.
 */
class DispatchingFunction1(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Every branch casts the nullable argument to a non-null type, so invoking with null makes the
     * cast fail before the callback is reached. A Float branch also rejects a boxed Double or Int,
     * because as performs no numeric conversion.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> SpinnerView.`setLabelAlpha`(
            target as SpinnerView,
            p1 as Float,
        )
        // Kind 1 first dismisses the popup held as target through PopupManager. Only then does it
        // ask the login manager from SessionManager to show login. The argument is never read, and
        // the branch yields Unit.
        1 -> {
            PopupManager.`dismiss`(target as PopupView)
            SessionManager.`loginManager`().`showLogin`()
            Unit
        }
        2 -> InactivityLimitController.`dispatchFetchTick`(
            target as InactivityLimitController,
            p1 as ResultData,
        )
        3 -> FooterView.`onViewportChanged`(
            target as FooterView,
            p1 as ViewportMetrics,
        )
        // The target here is the ServerTimeLabel type nested in FooterView, not a FooterView
        // itself, even though kind 3 just above takes a FooterView.
        4 -> FooterView.`ServerTimeLabel`.`onTapped`(
            target as FooterView.`ServerTimeLabel`,
            p1 as Tap,
        )
        5 -> SubmitButtonField.`wrapSubmitAction`(
            target as SubmitButtonField,
            p1 as Tap,
        )
        6 -> LateralSwitcherRow.`setAwayCellAlphaOut`(
            target as LateralSwitcherRow,
            p1 as Float,
        )
        7 -> StemLabelBase.`onWidthChanged`(
            target as StemLabelBase,
            p1 as ViewportMetrics,
        )
        8 -> CasinoWebsiteView.`onViewportChanged`(
            target as CasinoWebsiteView,
            p1 as ViewportMetrics,
        )
        // Kinds 9, 13 and 17 hand the raw ByteArray straight to their callbacks without decoding
        // it here.
        9 -> BreachDialogueManager.`onBreachesSeenReceived`(
            target as BreachDialogueManager,
            p1 as ByteArray,
        )
        10 -> LabelledFormField.`onTapDelegate`(
            target as LabelledFormField,
            p1 as Tap,
        )
        11 -> OpenAccountTextField3.`forwardLabelSize`(
            target as OpenAccountTextField3,
            p1 as Float,
        )
        12 -> PinInputView.`handleDigit1Deleted`(
            target as PinInputView,
            p1 as EditText,
        )
        13 -> AddressLookupField3.`onLookupResponse`(
            target as AddressLookupField3,
            p1 as ByteArray,
        )
        14 -> AccountTextField.`handleLabelFontSize`(
            target as AccountTextField,
            p1 as Float,
        )
        15 -> QuickDepositView2.`formatPlaceholderWrapper`(
            target as QuickDepositView2,
            p1 as String,
        )
        16 -> QuickDepositView.`onAnimationValue`(
            target as QuickDepositView,
            p1 as Float,
        )
        17 -> WinLossManager.`onFetchSuccess`(
            target as WinLossManager,
            p1 as ByteArray,
        )
        18 -> MeetingRaces.`setIndicatorWidth`(
            target as MeetingRaces,
            p1 as Float,
        )
        19 -> RacingCardView.`onShareTappedBridge`(
            target as RacingCardView,
            p1 as Tap,
        )
        else -> SwitcherCard.`setRegionHeaderAlphaAltRef`(
            target as SwitcherCard,
            p1 as Float,
        )
    }
}
