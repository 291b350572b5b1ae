/*
 * Wraps fifteen receiver-based actions behind one Function0. invoke casts the stored target to the
 * type the selector demands, then either reads a value from it or runs an action through a static
 * helper. Results are boxed values, helper results, or Unit for the one case that calls a method
 * and ignores any return. The target's expected type varies from case to case, and for selector 6
 * it is a plain String.
 */
package app.dispatch;

import app.ui.animation.SlidingBarView;
import com.calbeza.cardstack.CardEventListener2;
import com.calbeza.feature.startup.ui.greenscreen.GreenScreenViewModel;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.headermodule.LoginLabel;
import com.calbeza.headermodule.regulatoryheader.RegulatoryImageView2;
import com.calbeza.loginlib.oauth.OauthRedirectHandler;
import com.calbeza.mainmodule.DialogueView;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.membersmenumodule.OddsFormatMenuItem;
import com.calbeza.openaccountmodule.ConfirmableField;
import com.calbeza.openaccountmodule.OnboardingScreen;
import com.calbeza.sportsbook.MainActivity;
import com.calbeza.tabbarmodule.TabBarItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Callback that runs the body chosen by {@code selector} against {@code target}. */
public final class ReceiverSupplier implements Function0 {
    /**
     * Values 0 to 13 are explicit. Any other value activates a TabBarItem through the default.
     */
    public final int selector;
    public final Object target;

    public ReceiverSupplier(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                // Returns the width read from the clip view rather than acting on it.
                return ((SpinnerView.RoundedClipView) target).getWidth();
            case 1:
                return SlidingBarView.swapOffsetsAndRebuild((SlidingBarView) target);
            case 2:
                return CardEventListener2.refreshCardAction((CardEventListener2) target);
            case 3:
                ((GreenScreenViewModel) target).restart();
                return Unit.INSTANCE;
            case 4:
                return LoggedInHeaderView2.resetMembersMenuTransitionAction((LoggedInHeaderView2) target);
            case 5:
                return LoginLabel.onLabelWidthChanged((LoginLabel) target);
            case 6:
                // Here the target is a String passed straight to openUrl, not a view or
                // controller.
                return RegulatoryImageView2.openUrl((String) target);
            case 7:
                return OauthRedirectHandler.handleTimeout((OauthRedirectHandler) target);
            case 8:
                // Negates the controller's width, so a width of 360 gives -360.
                return -((WebHistoryController) target).getWidth();
            case 9:
                return DialogueView.dismissOnClose((DialogueView) target);
            case 10:
                return OddsFormatMenuItem.dismissPopup((OddsFormatMenuItem) target);
            case 11:
                return ConfirmableField.completeValidationCallback((ConfirmableField) target);
            case 12:
                return OnboardingScreen.callFinishSpinner((OnboardingScreen) target);
            case 13:
                return MainActivity.applyInsetsAfterLayout((MainActivity) target);
            default:
                return TabBarItem.activate((TabBarItem) target);
        }
    }
}
