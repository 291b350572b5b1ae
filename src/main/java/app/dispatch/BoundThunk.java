/*
 * Packages a receiver and a case number as a Kotlin Function0, so a UI event can run later on a
 * specific object. invoke switches on the number and casts the receiver to that branch's type. It
 * then either returns a static helper's result or returns Unit.INSTANCE after an instance call.
 * Case 11 instead builds and returns a new ShareCardView, using the receiver as an Android
 * Context.
 */
package app.dispatch;

import android.content.Context;

import com.calbeza.footermodule.FooterView;
import com.calbeza.lateralswitcher.LateralSwitcherView2;
import com.calbeza.loginmodule.ForgottenPasscodeView;
import com.calbeza.loginmodule.LogoutModal;
import com.calbeza.mainmodule.promospage.PromosPageView;
import com.calbeza.openaccountmodule.PinInputView;
import com.calbeza.pushnotificationslib.DropdownNotification;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.racingswitcher.RacingCardView;
import com.calbeza.racingswitcher.SwitcherPage2;
import com.calbeza.sharemodule.ShareCardView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each id selects one deferred call on the bound target. The unused reads of static members
// make sure the owning class is initialized first.
public final class BoundThunk implements Function0 {
    /**
     * 0 to 11 are listed. 12 and any other value run the SwitcherPage2 default.
     */
    public final int id;
    public final Object target;
    public BoundThunk(Object target, int id) { this.id = id; this.target = target; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginSessionView.onCloseRequested((LoginSessionView) target);
            case 1: return FooterView.onFooterLinkTapped((FooterView) target);
            case 2: return LateralSwitcherView2.onSwitcherClosed((LateralSwitcherView2) target);
            case 3: return LogoutModal.LogoutPromptModal.onLogoutConfirmed((LogoutModal.LogoutPromptModal) target);
            case 4: return ForgottenPasscodeView.onResetRequested((ForgottenPasscodeView) target);
            // Refreshes the promos page and yields Unit, whatever refresh returns.
            case 5: {
                int flags = PromosPageView.stableFlags;
                ((PromosPageView) target).refresh();
                return Unit.INSTANCE;
            }
            case 6: return PinInputView.onPinEntered((PinInputView) target);
            case 7: return DropdownNotification.onDismissed((DropdownNotification) target);
            case 8: return QuickDepositView2.onLocaleChanged((QuickDepositView2) target);
            case 9: return QuickDepositView3.onDepositTapped((QuickDepositView3) target);
            case 10: return QuickDepositView.onCloseTapped((QuickDepositView) target);
            // Each invoke constructs a fresh ShareCardView, so repeated calls never hand back the
            // same instance. The target must be a Context.
            case 11: {
                int flags = RacingCardView.stableFlags;
                return new ShareCardView((Context) target);
            }
            // Covers id 12 and every id not listed.
            default: return SwitcherPage2.onPageShown((SwitcherPage2) target);
        }
    }
}
