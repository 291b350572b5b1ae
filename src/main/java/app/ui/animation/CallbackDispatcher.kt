/*
 * Uses the same dispatch scheme as the action dispatcher, with its own table of targets. The bound
 * index picks a branch, and the host and argument are cast to that branch's types before
 * forwarding. Hosts are not always views: some branches treat the host as a String or as a
 * callback function. Any index other than 0 to 18 goes to the config store branch.
 */
package app.ui.animation

import android.widget.EditText
import app.cardstack.CardStackRefreshView
import app.cardconfig.ConfigStore
import timing.ResultData
import app.modal.ModalDialog
import com.calbeza.activitylimitmodule.InactivityLimitController
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TapEvent
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.loginmodule.SessionManager
import com.calbeza.mainmodule.MainModule
import com.calbeza.mainmodule.StemTextView
import com.calbeza.openaccountmodule.AccountTextField
import com.calbeza.openaccountmodule.AddressLookupField3
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.openaccountmodule.OpenAccountView
import com.calbeza.openaccountmodule.PinInputView
import com.calbeza.pushnotificationslib.DeviceTokenUpdater
import com.calbeza.quickdepositmodule.QuickDepositView3
import com.calbeza.quickdepositmodule.WinLossManager
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sharemodule.BetShareManager
import unnamed.QuickExitPanel

/** Single-argument callback that forwards to one of several targets chosen by [index]. */
class CallbackDispatcher(private val host: Any, private val index: Int) : (Any?) -> Any? {
    /**
     * Covers the casts to Function0<Unit> and Function1<Any?, Unit> in branches 14 and 18, whose
     * type arguments are erased and cannot be checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (index) {
        // Sets the progress segment's width to 75 times the fraction, so 0.6 gives 45 and 1.0
        // gives 75.
        0 -> SlidingBarView.setProgressWidth(host as SlidingBarView, p1 as Float)
        1 -> {
            (host as CardStackRefreshView).y = p1 as Float
            Unit
        }
        2 -> {
            // The argument is never read here, so any value works, null included, and the panel is
            // dismissed before logout is requested.
            PopupManager.dismiss(host as QuickExitPanel)
            SessionManager.getLoginManager().logout()
            Unit
        }
        3 -> ModalDialog.onViewportChanged(host as ModalDialog, p1 as ViewportMetrics)
        4 -> InactivityLimitController.showSessionLimitsActivatingDialog(host as InactivityLimitController, p1 as ResultData)
        5 -> {
            (host as ComponentView).height = p1 as Float
            Unit
        }
        6 -> LoggedInHeaderView2.showOtherNoneSym(host as LoggedInHeaderView2, p1 as ViewportMetrics)
        7 -> StemTextView.checkFTAnd2UP(host as StemTextView, p1 as TapEvent)
        8 -> MainModule.onViewportChanged(host as MainModule, p1 as ViewportMetrics)
        9 -> OpenAccountCheckItem.setSpinnerAlphaFromIndex(host as OpenAccountCheckItem, p1 as Float)
        10 -> OpenAccountView.handlePrimaryTap(host as OpenAccountView, p1 as TapEvent)
        11 -> PinInputView.setDigit2Deleted(host as PinInputView, p1 as EditText)
        // The host itself is the first string passed to matchText, not a view.
        12 -> AddressLookupField3.matchText(host as String, p1 as String)
        13 -> AccountTextField.setLabelYFromAnimation(host as AccountTextField, p1 as Float)
        // The host is the callback handed to onResponse along with the raw bytes.
        14 -> DeviceTokenUpdater.onResponse(host as Function0<Unit>, p1 as ByteArray)
        15 -> QuickDepositView3.ArrowIconView.setSize(host as QuickDepositView3.ArrowIconView, p1 as Float)
        16 -> WinLossManager.handleText(host as WinLossManager, p1 as String)
        17 -> SwitcherCard.setIconTintAlpha(host as SwitcherCard, p1 as Float)
        18 -> BetShareManager.Companion.handleShareResponse(host as Function1<Any?, Unit>, p1 as ByteArray)
        else -> ConfigStore.applyValue(host as ConfigStore, p1 as String)
    }
}
