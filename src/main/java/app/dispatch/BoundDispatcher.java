/*
 * Wraps zero-argument callbacks as Kotlin Function0 by binding a receiver object and a case number
 * at construction. On invoke, the case number picks one static helper or instance method and casts
 * the receiver to what that branch expects. The result is returned as Object. Branches that only
 * run an instance method return Unit.INSTANCE so callers still get a non-null result. The receiver
 * is not always a view: one branch takes a String, and others take a Card or a ComponentView.
 */
package app.dispatch;

import app.cardstack.CardStackRefreshView;
import app.ui.animation.SlidingBarView;
import app.ui.toggle.SwitchThumb;

import com.calbeza.atozmenumodule.AtoZMenuView;
import com.calbeza.cardstack.Card;
import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.CardStackSection;
import com.calbeza.cardstack.StemContainerView;
import com.calbeza.formlib.FormField2;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.mainmodule.MainContainerView;
import com.calbeza.openaccountmodule.OpenAccountPage;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.racingswitcher.RacingSwitcherView2;
import com.calbeza.sportsbook.SportsbookView;
import com.calbeza.tabbarmodule.InPlayTabBarItem;
import com.calbeza.tabbarmodule.TabBarModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Each id selects one deferred call on the bound target. The unused read of a static member
// makes sure the owning class is initialized first.
public final class BoundDispatcher implements Function0 {
    /**
     * Values 0 to 16 select the listed branches. 17 and every other value, negatives included,
     * reach the TabBarModule default.
     */
    public final int id;
    /**
     * Its type is checked only when invoke casts it, so pairing it with the wrong id is detected
     * late.
     */
    public final Object target;
    public BoundDispatcher(Object target, int id) { this.id = id; this.target = target; }
    @Override public final Object invoke() {
        switch (this.id) {
            case 0: return LoginHelpPopupView.onHelpDismissed((LoginHelpPopupView) target);
            case 1: return SlidingBarView.onSlideFinished((SlidingBarView) target);
            case 2: return CardStackRefreshView.getBottomBarMaxYCallback((CardStackRefreshView) target);
            case 3: return SwitchThumb.onToggled((SwitchThumb) target);
            // Here the bound target is a String passed to a static AtoZMenuView method, so the
            // dispatcher carries a plain value rather than a view.
            case 4: return AtoZMenuView.onItemSelected((String) target);
            // The receiver is a single Card passed to a CardStack static, not the stack itself.
            case 5: return CardStack.onCardRemoved((Card) target);
            case 6: return StemContainerView.launchMembersPageBridge((StemContainerView) target);
            case 7: return CardStackSection.onComponentAdded((ComponentView) target);
            // The target must be a FormField2 for id 8.
            case 8: return FormField2.onFieldChanged((FormField2) target);
            case 9: return BridgedWebView.reloadWebviewStatic((BridgedWebView) target);
            case 10: return LoggedInHeaderView2.updateHeaderContainerVisibilityAction((LoggedInHeaderView2) target);
            case 11: return MainContainerView.relayoutViews((MainContainerView) target);
            // Runs close() on the account page and returns Unit.INSTANCE whatever close returns,
            // so id 12 always yields Unit.
            case 12: {
                int flags = OpenAccountPage.stableFlags;
                ((OpenAccountPage) target).close();
                return Unit.INSTANCE;
            }
            case 13: return RacesNavBar.readIndicatorX((RacesNavBar) target);
            case 14: return RacingSwitcherView2.RacingSwitcherItem.notifyTappedBridge((RacingSwitcherView2.RacingSwitcherItem) target);
            case 15: return SportsbookView.onAppResumed((SportsbookView) target);
            case 16: return InPlayTabBarItem.longPressAdapter((InPlayTabBarItem) target);
            // Covers id 17 and any id not listed above. The target must be a TabBarModule,
            // otherwise the cast throws.
            default: return TabBarModule.resetAfterSubscribeStatic((TabBarModule) target);
        }
    }
}
