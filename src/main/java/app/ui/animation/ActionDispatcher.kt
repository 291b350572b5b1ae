/*
 * Adapts many view setters and handlers to one single-argument function type. Each instance is
 * bound to a host object and a fixed index, and invoke casts the host and the argument to the
 * types that index expects, then forwards to exactly one target. Indexes 0 to 19 pick named
 * branches, and any other index falls through to the in-play tab bar item branch. A host or
 * argument of the wrong type fails at its cast, and so does a null argument, since every branch
 * casts p1 to a non-null type.
 */
package app.ui.animation

import android.widget.EditText
import timing.ResultData
import app.panel.AnimatedPanel
import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TapEvent
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.PasscodeEntryView
import com.calbeza.mainmodule.CasinoWebsiteView
import com.calbeza.mainmodule.LoginTransitionView
import com.calbeza.openaccountmodule.AccountTextField
import com.calbeza.openaccountmodule.OpenAccountForm
import com.calbeza.openaccountmodule.OpenAccountTextField3
import com.calbeza.openaccountmodule.OpenAccountView
import com.calbeza.openaccountmodule.PinInputView
import com.calbeza.quickdepositmodule.WithdrawLinkView
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingswitcher.RacingSwitcherView2
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sportsbook.SportsbookView
import com.calbeza.tabbarmodule.InPlayTabBarItem
import unnamed.QuickExitPanel

/** Single-argument callback that forwards to one of several targets chosen by [index]. */
class ActionDispatcher(private val host: Any, private val index: Int) : (Any?) -> Any? {
    /**
     * Needed because the Function0<Unit> cast in branch 9 cannot be fully checked at run time:
     * only the Function0 part is verified, not its return type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (index) {
        // Assigning y yields no value, so the branch ends with Unit to give the when expression a
        // result.
        0 -> {
            (host as SlidingBarView).y = p1 as Float
            Unit
        }
        1 -> AnimatedPanel.applyAnimatedValue(host as AnimatedPanel, p1 as Float)
        2 -> {
            // Worked example: an availableHeight of 800 and a panel height of 100 give 800/2 -
            // 100/2 = 350, and a top inset of 24 then puts the panel at y = 326.
            val metrics = p1 as ViewportMetrics
            val availableHeight = metrics.availableHeight()
            val divisor = 2f
            val panel: ComponentView = host as QuickExitPanel
            // Centre the panel vertically, then shift it up by the popup inset
            val centeredY = availableHeight / divisor - panel.height / divisor
            panel.y = centeredY - PopupManager.topInset()
            Unit
        }
        3 -> InactivityLimitController.showSessionLimitsActivatedDialog(host as InactivityLimitController, p1 as ResultData)
        4 -> {
            val value = p1 as String
            FooterView.HyperlinkText.setText(host as FooterView.HyperlinkText, value)
            // Returns the string that was set rather than the setter's result, so the caller gets
            // back its own input.
            value
        }
        5 -> PopupManager.applyOffset(host as ComponentView, p1 as Float)
        6 -> LoginStateListener.getAuthRefereeCardId(host as LoginStateListener, p1 as String)
        7 -> PasscodeEntryView.setDotsY(host as PasscodeEntryView, p1 as Float)
        8 -> LoginTransitionView.showLoginButton(host as LoginTransitionView, p1 as Float)
        9 -> CasinoWebsiteView.runOnLoad(host as CasinoWebsiteView, p1 as Function0<Unit>)
        10 -> OpenAccountView.handleSecondaryTap(host as OpenAccountView, p1 as TapEvent)
        11 -> OpenAccountTextField3.setLabelAlpha(host as OpenAccountTextField3, p1 as Float)
        12 -> PinInputView.setDigit4Deleted(host as PinInputView, p1 as EditText)
        13 -> OpenAccountForm.applySize2(host as OpenAccountForm, p1 as ViewportMetrics)
        14 -> AccountTextField.setLabelColorFromAnimation(host as AccountTextField, p1 as Float)
        15 -> WithdrawLinkView.showOtherNoneSym(host as WithdrawLinkView, p1 as TapEvent)
        16 -> RacesNavBar.setScrollOffset(host as RacesNavBar, p1 as Float)
        17 -> RacingSwitcherView2.RacingSwitcherItem.onItemTapped(host as RacingSwitcherView2.RacingSwitcherItem, p1 as TapEvent)
        18 -> SwitcherCard.setSettingsIconBaseAlpha(host as SwitcherCard, p1 as Float)
        19 -> SportsbookView.applyAnimatedValue(host as SportsbookView, p1 as Float)
        else -> InPlayTabBarItem.checkZeroBalanceOnly(host as InPlayTabBarItem, p1 as TapEvent)
    }
}
