/*
 * Bundles fourteen view actions behind one Function0. The field is typed as ComponentView, and
 * invoke downcasts it to the subtype the selector names before reading a value or triggering an
 * action. Two cases call an instance method and return Unit, and one reads getY directly. The rest
 * delegate to static helpers.
 */
package app.dispatch;

import app.jalvedor.JalvedorView;
import com.calbeza.cardstack.WebCardView;
import com.calbeza.cardstack.WebFooterView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.loginmodule.ForgottenPasscodeView;
import com.calbeza.loginmodule.PasscodeSetupView;
import com.calbeza.mainmodule.InPlayCard;
import com.calbeza.mainmodule.promospage.PromosPageHelper;
import com.calbeza.membersmenumodule.ReferFriendItem;
import com.calbeza.openaccountmodule.ConfirmableField;
import com.calbeza.openaccountmodule.KeyboardAwareFormView;
import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.racingnavbar.MeetingRaces;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callback that runs the body chosen by {@code selector} against {@code view}. */
public final class ViewActionSupplier implements Function0 {
    public final int selector;
    /**
     * Declared as ComponentView, but most cases need a narrower subtype. Passing the wrong view
     * for a selector throws ClassCastException.
     */
    public final ComponentView view;

    public ViewActionSupplier(ComponentView view, int selector) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return SpinnerView.RoundedClipView.getCornerRadius((SpinnerView.RoundedClipView) view);
            case 1:
                return JalvedorView.onHideFinishedStatic((JalvedorView) view);
            // This is the only case that passes the view on without a downcast.
            case 2:
                return WebCardView.hideSkeletonWrapper(view);
            case 3:
                return ExpandableContainer.readContainerYOf((ExpandableContainer) view);
            case 4:
                return LoggedInHeaderView2.showMembersMenuAnimatedAction((LoggedInHeaderView2) view);
            case 5:
                return PasscodeSetupView.finishSetupLambda((PasscodeSetupView) view);
            case 6:
                return ((ForgottenPasscodeView) view).getY();
            // The view must be a WebFooterView here even though the helper is on InPlayCard.
            case 7:
                return InPlayCard.setOddsTypeId((WebFooterView) view);
            case 8:
                return PromosPageHelper.lazyM9((PromosPageHelper) view);
            case 9:
                return ReferFriendItem.handleOpenShareDialog((ReferFriendItem) view);
            case 10:
                return ConfirmableField.resetCheckBoxCallback((ConfirmableField) view);
            case 11:
                ((KeyboardAwareFormView) view).handleAction();
                return Unit.INSTANCE;
            case 12:
                ((OnboardingScreen) view).updateDisplayText();
                return Unit.INSTANCE;
            // Any selector outside 0 to 12 treats the view as a MeetingRaces.
            default:
                return MeetingRaces.getScrollOffsetPublic((MeetingRaces) view);
        }
    }
}
