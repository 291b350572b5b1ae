/*
 * Binds a receiver and a case number into a Kotlin Function0 whose invoke mostly yields a value
 * read from that receiver. Several branches return a vertical position or offset, while others run
 * an action and return Unit.INSTANCE. The case number set in the constructor drives a single
 * switch, and the receiver is cast per branch. One instance therefore serves exactly one branch
 * for its lifetime and reads fresh values on each call.
 */
package app.dispatch;

import app.cardstack.CardStackRefreshView;
import app.header.HeaderMetrics;
import app.modal.ModalDialog;
import app.ui.animation.FormUpdateTask;

import com.calbeza.footermodule.FooterView;
import com.calbeza.formlib.FormField2;
import com.calbeza.formlib.FormTextField;
import com.calbeza.gen6.ui.UiState;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.loginmodule.BiometricDialogs;
import com.calbeza.loginmodule.LoginView;
import com.calbeza.loginmodule.PasscodeEntryView;
import com.calbeza.mainmodule.MainContainerView;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.openaccountmodule.OpenAccountPage;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.racingswitcher.RacingMarketContainer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each id selects one deferred call on the bound target. The unused reads of static members
// make sure the owning class is initialized first.
public final class BoundProvider implements Function0 {
    /**
     * 0 to 14 are listed cases. Any other value runs the HeaderModule default.
     */
    public final int id;
    /**
     * Cast per branch at invoke time; a null receiver reaching an instance call throws
     * NullPointerException there.
     */
    public final Object target;
    public BoundProvider(Object target, int id) { this.id = id; this.target = target; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginSessionView.onSubmitRequested((LoginSessionView) target);
            case 1: return SpinnerView.spinnerOffset((SpinnerView) target);
            // Reads the refresh view's y position at invoke time and boxes it as Float. Each call
            // therefore reflects the latest layout rather than a value captured when the provider
            // was built.
            case 2: {
                int flags = CardStackRefreshView.stableFlags;
                return Float.valueOf(((CardStackRefreshView) target).getY());
            }
            // The target is a FormUpdateTask run through its own invoke. Its result is dropped and
            // Unit.INSTANCE is returned.
            case 3: {
                int flags = FooterView.Entry.stableFlags;
                ((FormUpdateTask) target).invoke();
                return Unit.INSTANCE;
            }
            case 4: return FormField2.onFieldLoaded((FormField2) target);
            case 5: {
                int flags = FormTextField.stableFlags;
                ((FormTextField) target).clearInput();
                return Unit.INSTANCE;
            }
            // The target is a raw List passed to a static, so element types are not checked at
            // this point.
            case 6: return UiState.UiStateApi.notifyLevels((List) target);
            case 7: return BiometricDialogs.showDialog((ModalDialog) target);
            // Same y-position read as id 2, but the target must be a LoginView.
            case 8: {
                LoginView.Companion companion = LoginView.Companion;
                return Float.valueOf(((LoginView) target).getY());
            }
            case 9: return PasscodeEntryView.animateDotsOffset((PasscodeEntryView) target);
            // Negates the layout width, so a width of 360 gives -360. The result is boxed
            // according to getLayoutWidth's return type instead of being forced to Float.
            case 10: {
                int flags = WebHistoryController.stableFlags;
                return -((WebHistoryController) target).getLayoutWidth();
            }
            case 11: return MainContainerView.contentOffset((MainContainerView) target);
            case 12: {
                int flags = OpenAccountPage.stableFlags;
                ((OpenAccountPage) target).goBack();
                return Unit.INSTANCE;
            }
            case 13: return MeetingRaces.Race.indicatorOffset((MeetingRaces.Race) target);
            case 14: return RacingMarketContainer.marketsHeight((RacingMarketContainer) target);
            // Handles id 15 and every unlisted id by returning the HeaderModule's y position boxed
            // as Float.
            default: {
                HeaderMetrics.Companion companion = HeaderMetrics.Companion;
                return Float.valueOf(((HeaderModule) target).getY());
            }
        }
    }
}
