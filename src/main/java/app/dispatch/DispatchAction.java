/*
 * Packs ten no-argument callbacks into one Kotlin Function0 type. The constructor stores a target
 * object and an integer selector. invoke switches on the selector, casts the target to the type
 * that branch expects and forwards it to a static helper, except selector 4, which runs the target
 * itself as a function. The selector must match the target's runtime type, because nothing checks
 * the pairing until the cast in invoke throws ClassCastException. Any selector outside 0 to 8,
 * including negatives, falls into the default branch and treats the target as a HomeTabBarItem.
 */
package app.dispatch;

import com.calbeza.cardstack.WebFooterView;
import com.calbeza.footermodule.FooterView;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab2;
import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.openaccountmodule.OpenAccountView;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.tabbarmodule.HomeTabBarItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several no-argument callbacks, chosen by {@link #selector}, against {@link #target}. */
public final class DispatchAction implements Function0 {

    public final int selector;

    public final Object target;

    public DispatchAction(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object objOnContactUsTapped;
        Object objOptionSelected;
        Object objRefreshed;
        Object objCallSetOddsTypeId;
        Object objAttachToSuperview;
        // Each case returns straight out of the switch, so exactly one callback runs per invoke
        // and its result becomes the function's return value.
        switch (this.selector) {
            case 0:
                objOnContactUsTapped = LoginView.onContactUsTapped((PopupType) this.target);
                return objOnContactUsTapped;
            case 1:
                objOptionSelected = FooterView.OddsSelector.onOptionSelected((FooterView.OddsSelector) this.target);
                return objOptionSelected;
            case 2:
                objRefreshed = LateralSwitcher2.refreshLayout((LateralSwitcher2) this.target);
                return objRefreshed;
            case 3:
                objCallSetOddsTypeId = MyBetsTab2.callSetOddsTypeId((WebFooterView) this.target);
                return objCallSetOddsTypeId;
            case 4:
                // Selector 4 stores another Function0 as its target and runs it, then returns Unit
                // whatever that function produced.
                OpenAccountCheckItem.Companion companion = OpenAccountCheckItem.Companion;
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 5:
                objAttachToSuperview = OpenAccountView.attachToSuperview((OpenAccountView) this.target);
                return objAttachToSuperview;
            case 6:
                objRefreshed = QuickDepositView2.refreshLayout((QuickDepositView2) this.target);
                return objRefreshed;
            case 7:
                objRefreshed = QuickDepositView.refreshLayout((QuickDepositView) this.target);
                return objRefreshed;
            case 8:
                objRefreshed = MeetingRaces.refreshLayout((MeetingRaces) this.target);
                return objRefreshed;
            default:
                objRefreshed = HomeTabBarItem.onItemAction((HomeTabBarItem) this.target);
                return objRefreshed;
        }
    }
}
