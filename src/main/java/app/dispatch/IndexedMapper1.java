/*
 * Adapts two-argument static helpers to Kotlin's one-argument function type, so that one class can
 * stand in for many different callbacks. The caller fixes a receiver and a case number when
 * constructing it. Each call to invoke casts the receiver and the incoming argument to the types
 * that case expects, forwards both, and returns the helper's result unchanged. Both fields are
 * final, so one instance can be invoked any number of times with the same binding.
 */
package app.dispatch;

import com.calbeza.atozmenumodule.AtoZExpandableMenu;
import com.calbeza.cardstack.RacingCardView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.mainmodule.VersionChecker;
import com.calbeza.racingswitcher.RacingTabPage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Passes the argument to one of several bound callbacks, chosen by {@code kind}. */
public final class IndexedMapper1 implements Function1 {
    /**
     * Values 0 to 19 select a listed case. Every other value, negative ones included, falls to the
     * default branch.
     */
    public final int kind;
    /**
     * Passed as the first argument to the selected helper. Its runtime type is checked only when
     * invoke casts it, not at construction, so a wrong pairing with kind fails later.
     */
    public final Object target;

    /**
     * The receiver comes before kind here, whereas the two-value variants take kind first.
     */
    public IndexedMapper1(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        // If the receiver or the argument does not match the types the chosen case expects, that
        // case's cast throws ClassCastException.
        switch (kind) {
            case 0: return LoginHelpPopupView.onParentResized((LoginHelpPopupView) target, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            // Casting an Object to float unboxes a Float. A null argument throws
            // NullPointerException, and an Integer or Double throws ClassCastException instead of
            // being converted.
            case 1: return SpinnerView.setHeightStatic((SpinnerView) target, ((float) p1));
            // This case and cases 11 and 14 expect the argument to be a byte array.
            case 2: return com.calbeza.activitylimitmodule.InactivityLimitController.dispatchRemaining((com.calbeza.activitylimitmodule.InactivityLimitController) target, (byte[]) p1);
            case 3: return AtoZExpandableMenu.setExpandedContainerY((AtoZExpandableMenu) target, ((float) p1));
            case 4: return com.calbeza.cardstack.InstantGamesCard.updateHeightCallback((com.calbeza.cardstack.InstantGamesCard) target, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 5: return RacingCardView.loadStemChildrenWrapper((RacingCardView) target, (java.lang.String) p1);
            case 6: return com.calbeza.gen6.util.WebServerAuthenticator.onNonceTimerTick((com.calbeza.gen6.util.WebServerAuthenticator) target, (result.ResultData) p1);
            case 7: return com.calbeza.headermodule.FadingGradientView.onFadeFrame((com.calbeza.headermodule.FadingGradientView) target, ((float) p1));
            case 8: return com.calbeza.headermodule.LoggedInHeaderView2.updateLoggedInLogoAction((com.calbeza.headermodule.LoggedInHeaderView2) target, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 9: return com.calbeza.headermodule.regulatoryheader.RegulatoryLinkButton.onLayoutUpdated((com.calbeza.headermodule.regulatoryheader.RegulatoryLinkButton) target, (Tap) p1);
            case 10: return com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderStatics.adjustHeightCallback((com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderStatics) target, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 11: return com.calbeza.loginmodule.PasscodeSetupRequester.handleResponseBytes((com.calbeza.loginmodule.PasscodeSetupRequester) target, (byte[]) p1);
            // This case forwards the argument as a zero-argument function rather than running it
            // here.
            case 12: return com.calbeza.mainmodule.CasinoWebsiteView.runWithCallback((com.calbeza.mainmodule.CasinoWebsiteView) target, (Function0) p1);
            case 13: return com.calbeza.mainmodule.LastLoginModal.dismissModalAction((com.calbeza.mainmodule.LastLoginModal) target, (Tap) p1);
            case 14: return VersionChecker.handleResponse((VersionChecker) target, (byte[]) p1);
            case 15: return com.calbeza.racingnavbar.MeetingRaces.setIndicatorWidthPublic((com.calbeza.racingnavbar.MeetingRaces) target, ((float) p1));
            case 16: return com.calbeza.racingnavbar.RacesNavBar.OfferRace.invokeSelectHandler((com.calbeza.racingnavbar.RacesNavBar.OfferRace) target, (Tap) p1);
            case 17: return com.calbeza.racingswitcher.RacingMarketContainer.syncWidthFromSize((com.calbeza.racingswitcher.RacingMarketContainer) target, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 18: return RacingTabPage.onStemSelected((RacingTabPage) target, (java.lang.String) p1);
            case 19: return com.calbeza.racingswitcher.SwitcherCard.onCollapseTappedRef((com.calbeza.racingswitcher.SwitcherCard) target, (Tap) p1);
            // Any kind of 20 or above, or below 0, lands here. A mistyped kind therefore calls
            // refreshTopicStatic and throws ClassCastException unless the target happens to have
            // that type.
            default: return com.calbeza.tabbarmodule.TabBarModule.refreshTopicStatic((com.calbeza.tabbarmodule.TabBarModule) target, (java.lang.String) p1);
        }
    }
}
