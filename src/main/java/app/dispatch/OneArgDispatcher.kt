/*
 * A callable object that holds one receiver-like value and an integer selector, and on each call
 * casts both the stored value and the single argument to the types that selector expects, then
 * forwards them to one static member of a UI, login, alerts or racing class. The selector is fixed
 * at construction while the casts happen only when invoked, so a wrong type fails with
 * ClassCastException at call time. Any selector not matched, including negatives and values of 28
 * and above, takes the final SwitcherCard branch.
 */
package app.dispatch

import android.content.Intent
import com.calbeza.cardstack.ArrowNavigationView
import com.calbeza.cardstack.PopupCardView
import com.calbeza.cardstack.RacingCardView
import com.calbeza.footermodule.FooterView2
import com.calbeza.formlib.FormHost
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.headermodule.LoginButton
import com.calbeza.headermodule.regulatoryheader.RegulatoryImageView2
import com.calbeza.loginlib.oauth.OauthRedirectHandler
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.loginmodule.PasscodeSetupView
import com.calbeza.loginmodule.PinRulesManager
import com.calbeza.mainmodule.CasinoWebScreen
import com.calbeza.mainmodule.SportsCard
import com.calbeza.mainmodule.tabs.mybets.MyBetsLoginButton
import com.calbeza.membersmenumodule.AlertsPopupView
import com.calbeza.membersmenumodule.MembersMenuFooterView
import com.calbeza.membersmenumodule.MembersMenuHeaderView
import com.calbeza.membersmenumodule.MembersMenuItem5
import com.calbeza.membersmenumodule.OddsFormatMenuItem
import com.calbeza.membersmenumodule.ReferFriendItem
import com.calbeza.openaccountmodule.OpenAccountSpinnerHost
import com.calbeza.openaccountmodule.TermsCheckboxField
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.racingswitcher.SwitcherPage2
import java.net.URL
import logging.LogRecord

/** Runs one of several single-argument actions on [target], chosen by [kind]. */
class OneArgDispatcher(val target: Any?, val kind: Int) : (Any?) -> Any? {
    /**
     * Returns whatever the chosen member returns, so callers get Any?; for example
     * OneArgDispatcher(card, 4)("x") calls RacingCardView.refreshOnTopicWrapper(card, "x").
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> LoginCheckbox.onTapHandler(target as LoginCheckbox, arg as Tap)
        1 -> LogRecord.escapeField(target as LogRecord, arg as String)
        2 -> PopupCardView.onTapDismiss(target as PopupCardView, arg as Tap)
        3 -> ArrowNavigationView.handlePreviousTap(target as ArrowNavigationView, arg as Tap)
        4 -> RacingCardView.refreshOnTopicWrapper(target as RacingCardView, arg as String)
        5 -> FooterView2.HeaderView.handleCrossTap(target as FooterView2.HeaderView, arg as Tap)
        6 -> FormHost.onFieldChanged(target as FormHost, arg as String)
        7 -> LoggedInHeaderView2.setQuickDepositYValueAction(target as LoggedInHeaderView2, arg as Float)
        // Unlike the other branches, this one yields the string argument itself after passing it
        // to onLabelTextChanged, so the caller gets its input back.
        8 -> (arg as String).also { LoginButton.onLabelTextChanged(target as LoginButton, it) }
        9 -> RegulatoryImageView2.handleTap(target as RegulatoryImageView2, arg as Tap)
        10 -> OauthRedirectHandler.scheduleTimeout(target as OauthRedirectHandler, arg as Intent)
        // Here the stored value must be a URL rather than a LoginManager2, and the argument a byte
        // array.
        11 -> LoginManager2.forwardRedirectComplete(target as URL, arg as ByteArray)
        12 -> PasscodeSetupView.reenterNextLambda(target as PasscodeSetupView, arg as Tap)
        13 -> PinRulesManager.handleRulesError(target as PinRulesManager, arg as String)
        14 -> CasinoWebScreen.onTap(target as CasinoWebScreen, arg as ViewportMetrics)
        15 -> SportsCard.sendAppInset(target as SportsCard, arg as ViewportMetrics)
        16 -> MyBetsLoginButton.onTapBinding(target as MyBetsLoginButton, arg as Tap)
        // The stored value is a Kotlin FloatRef, the mutable float box used for captured local
        // vars, so whatever the handler writes into it can be read by the code that created this
        // dispatcher.
        17 -> AlertsPopupView.captureFrameHeight(target as kotlin.jvm.internal.Ref.FloatRef, arg as ViewportMetrics)
        18 -> MembersMenuItem5.onTapInvokeToggle(target as MembersMenuItem5, arg as Tap)
        19 -> OddsFormatMenuItem.updateDisplayedOdds(target as OddsFormatMenuItem, arg as Tap)
        20 -> MembersMenuHeaderView.onSizeChanged(target as MembersMenuHeaderView, arg as ViewportMetrics)
        21 -> MembersMenuFooterView.applyClearAllAlpha(target as MembersMenuFooterView, arg as Float)
        22 -> ReferFriendItem.handleParseShareContent(target as ReferFriendItem, arg as ByteArray)
        23 -> TermsCheckboxField.onCheckboxTapHandler(target as TermsCheckboxField, arg as Tap)
        24 -> OpenAccountSpinnerHost.onResize(target as OpenAccountSpinnerHost, arg as ViewportMetrics)
        // The stored value is itself a one-argument callback, handed to onGlobalAlertsBytes
        // together with the bytes.
        25 -> AlertsAPI.onGlobalAlertsBytes(target as (kotlin.Any?) -> kotlin.Unit, arg as ByteArray)
        26 -> RacesNavBar.setIndicatorWidthAction(target as RacesNavBar, arg as Float)
        // Assigns the float straight to the page's y instead of calling a handler, so this branch
        // yields Unit.
        27 -> SwitcherPage2.Companion.let { (target as SwitcherPage2).y = arg as Float }
        else -> SwitcherCard.setRaceCardAlphaRef(target as SwitcherCard, arg as Float)
    }
}
