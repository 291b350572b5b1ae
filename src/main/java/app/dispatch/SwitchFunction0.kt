/*
 * Wraps one bound target and an integer selector as a no-argument function. invoke casts the
 * target to the type the selected kind needs and passes it to one static action, or, for kind 14,
 * reads a value out of it. Both fields are fixed at construction, so an instance repeats the same
 * action on each call. The result is whatever the chosen call returns.
 */
package app.dispatch

import com.calbeza.calltoactionmodule.CallToActionButton
import com.calbeza.footermodule.FooterView
import com.calbeza.formlib.FormField
import com.calbeza.gen6.data.TopicSubscriptionManager
import com.calbeza.gen6.ui.ExpandableContainer
import com.calbeza.lateralswitcher.LateralSwitcherCell
import com.calbeza.lateralswitcher.LateralSwitcherView2
import com.calbeza.openaccountmodule.DateOfBirthInput
import com.calbeza.openaccountmodule.PinInputView
import com.calbeza.quickdepositmodule.QuickDepositPanel
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingswitcher.SwitcherPage2
import com.calbeza.tabbarmodule.SportsTabItem

// Zero-argument action bound to [target]; [kind] selects which action runs.
internal class SwitchFunction0(@JvmField val target: Any?, @JvmField val kind: Int) : Function0<Any?> {

    /**
     * A null target or one of the wrong class makes the cast throw, since no branch tests the type
     * first.
     */
    override fun invoke(): Any? {
        // Any kind outside 0 to 15, negative values included, falls to the else branch, which
        // treats the target as a SportsTabItem.
        return when (kind) {
            0 -> LoginView.createLoginRequest(target as LoginView)
            // Kind 1 binds a PopupType value as its target rather than the object that owns the
            // action, and hands it to a LoginView helper.
            1 -> LoginView.onContactUsAction(target as PopupType)
            2 -> CallToActionButton.navigateTo(target as CallToActionButton)
            3 -> FooterView.OddsSelector.readSelectorState(target as FooterView.OddsSelector)
            4 -> FormField.resetFieldGroupAction(target as FormField)
            5 -> TopicSubscriptionManager.flushPendingTask(target as TopicSubscriptionManager)
            6 -> ExpandableContainer.hideContainerAndNotify(target as ExpandableContainer)
            7 -> LateralSwitcherView2.scrollToActiveItem(target as LateralSwitcherView2)
            8 -> LateralSwitcherCell.applyCenterScoreGroup(target as LateralSwitcherCell)
            9 -> DateOfBirthInput.positionSeparatorsAction(target as DateOfBirthInput)
            10 -> PinInputView.handleAdvanceFocus(target as PinInputView)
            11 -> QuickDepositPanel.positionDepositButton(target as QuickDepositPanel)
            12 -> QuickDepositView.computeHeaderHeight(target as QuickDepositView)
            13 -> RacesNavBar.readIndicatorWidthAction(target as RacesNavBar)
            // The boxed float is read on each call, not at construction, so later writes are seen.
            // For example, if element changes from 0 to 12.5 after this object is built, invoke
            // returns 12.5.
            14 -> (target as kotlin.jvm.internal.Ref.FloatRef).element
            15 -> SwitcherPage2.finishCloseMenuWrapper(target as SwitcherPage2)
            else -> SportsTabItem.onLongPressTimeout(target as SportsTabItem)
        }
    }
}
