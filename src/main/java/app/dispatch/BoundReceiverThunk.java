/*
 * Holds a receiver and a case number and, as a Kotlin Function0, performs one deferred action on
 * that receiver when invoked. Most branches forward to a static helper that takes the receiver and
 * return that helper's result. The rest call an instance method such as close or updateLayout and
 * return Unit.INSTANCE. Branch 9 differs because its receiver is itself a Function0 that gets
 * invoked in turn.
 */
package app.dispatch;

import app.cardstack.CardStackRefreshView;
import app.header.HeaderActions;

import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.util.ServerClock;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.loginmodule.LoginView;
import com.calbeza.mainmodule.BreachDialogueManager;
import com.calbeza.mainmodule.LastLoginModal;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.openaccountmodule.FormFieldContainer;
import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.openaccountmodule.OpenAccountHeader;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.racingswitcher.RacingSwitcherPage;
import com.calbeza.sitesearchmodule.SiteSearchTextField;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each id selects one deferred call on the bound target. The unused reads of static members
// make sure the owning class is initialized first.
public final class BoundReceiverThunk implements Function0 {
    /**
     * 0 to 14 are listed. 15 and any other value, including negatives, run the HeaderModule
     * default.
     */
    public final int id;
    public final Object target;
    public BoundReceiverThunk(Object target, int id) { this.id = id; this.target = target; }
    @Override public final Object invoke() {
        switch (this.id) {
            // For this branch the receiver is typed as LayoutView, not LoginSessionView.
            case 0: return LoginSessionView.onLayoutRequested((LayoutView) target);
            case 1: return SpinnerView.onSpinnerStarted((SpinnerView) target);
            case 2: return CardStackRefreshView.getTopBarYCallback((CardStackRefreshView) target);
            case 3: return BridgedWebView.reloadWebviewFromCallback((BridgedWebView) target);
            // Whatever elapsedTime returns is computed when the thunk runs, not when it is built.
            case 4: return ServerClock.elapsedTime((ServerClock) target);
            case 5: return LoginView.onLoginTapped((LoginView) target);
            case 6: return BreachDialogueManager.newView((BreachDialogueManager) target);
            case 7: return LastLoginModal.removeModalFromSuperview((LastLoginModal) target);
            case 8: return VersionChecker.onStopTimerRequested((VersionChecker) target);
            // Delegates to a Function0 stored as the target and discards its result, returning
            // Unit.INSTANCE instead. A null target throws NullPointerException here.
            case 9: {
                OpenAccountCheckItem.Companion companion = OpenAccountCheckItem.Companion;
                ((Function0) target).invoke();
                return Unit.INSTANCE;
            }
            case 10: {
                FormFieldContainer.Companion companion = FormFieldContainer.Companion;
                ((FormFieldContainer) target).close();
                return Unit.INSTANCE;
            }
            case 11: {
                int flags = OpenAccountHeader.stableFlags;
                ((OpenAccountHeader) target).close();
                return Unit.INSTANCE;
            }
            // The target must be a QuickDepositView.
            case 12: return QuickDepositView.onRetryTapped((QuickDepositView) target);
            case 13: return RacingSwitcherPage.onHeaderLayout((RacingSwitcherPage) target);
            case 14: return SiteSearchTextField.applyTextStyle((SiteSearchTextField) target);
            // Reached for id 15 and every unlisted id. It calls updateLayout on the HeaderModule
            // and returns Unit.
            default: {
                HeaderActions.Companion companion = HeaderActions.Companion;
                ((HeaderModule) target).updateLayout();
                return Unit.INSTANCE;
            }
        }
    }
}
