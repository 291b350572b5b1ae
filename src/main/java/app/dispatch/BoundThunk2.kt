package app.dispatch

import app.cardstack.CardStackRefreshView
import com.calbeza.gen6.ui.ExpandableContainer
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.membersmenumodule.AlertsSection
import com.calbeza.openaccountmodule.FormFieldView2
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.openaccountmodule.OpenAccountOptionView
import com.calbeza.openaccountmodule.OpenAccountUsernameField

// Shared nullary callback bound to [target]; [kind] selects the body that runs.
class BoundThunk2(val target: Any, val kind: Int) : () -> Any? {

    /**
     * Kinds 8 and 9 call refreshField and return Unit. Any kind above 9, or below 0, reads the FloatRef element
     * at invoke time. A target of the wrong type throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> LoginView.dismissResultViewAction(target as LoginView)
        1 -> CardStackRefreshView.refreshRequestedAction(target as CardStackRefreshView)
        2 -> ExpandableContainer.resetContainerPosition(target as ExpandableContainer)
        3 -> LoggedInHeaderView2.getMembersMenuNegativeHeightValue(target as LoggedInHeaderView2)
        4 -> AuthFailedView.dismissResultViewAction(target as AuthFailedView)
        5 -> AlertsSection.GlobalAlertSwitchItem.onEnableTapped(target as AlertsSection.GlobalAlertSwitchItem)
        6 -> OpenAccountOptionView.applyCompactHeightForward(target as OpenAccountOptionView)
        7 -> OpenAccountCheckItem.resetTextFadeBridge(target as OpenAccountCheckItem)
        8 -> {
            (target as FormFieldView2).refreshField()
            Unit
        }
        9 -> {
            (target as OpenAccountUsernameField).refreshField()
            Unit
        }
        else -> (target as kotlin.jvm.internal.Ref.FloatRef).element
    }
}
