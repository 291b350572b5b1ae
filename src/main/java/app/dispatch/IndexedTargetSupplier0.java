/*
 * Binds an untyped receiver and a case number as a Kotlin zero-argument function. Each call casts
 * the receiver for the chosen case and either returns a helper's result, returns a boxed height,
 * or runs the receiver and returns Unit.
 */
package app.dispatch;

import com.calbeza.mainmodule.MainModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several bound callbacks, chosen by {@code kind}. */
public final class IndexedTargetSupplier0 implements Function0 {
    /**
     * Values 0 to 13 select a listed case, and anything else takes the default branch.
     */
    public final int kind;
    public final Object target;

    public IndexedTargetSupplier0(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object o = target;
        switch (kind) {
            case 0: return LoginView.getInfoPanelHeight((LoginView) o);
            case 1: return app.ui.animation.SlidingBarView.createMoveAnimationFor((app.ui.animation.SlidingBarView) o);
            case 2: return com.calbeza.appsflyermodule.AppsFlyerInitializer.onTimeout((com.calbeza.appsflyermodule.AppsFlyerInitializer) o);
            case 3: return com.calbeza.formlib.FormManager.snapshotFields((com.calbeza.formlib.FormManager) o);
            // Returns the height as is, boxed, whereas case 6 negates a height.
            case 4: return ((com.calbeza.headermodule.HeaderModule) o).getHeight();
            case 5: return com.calbeza.loginmodule.PasscodeSetupView.exitSetupLambda((com.calbeza.loginmodule.PasscodeSetupView) o);
            // For a view 120 high, for example, this returns -120.
            case 6: return (-(((com.calbeza.loginmodule.AuthFailedView) o).getHeight()));
            case 7: return com.calbeza.mainmodule.WebHistoryController.clearHistory((com.calbeza.mainmodule.WebHistoryController) o);
            case 8: return com.calbeza.mainmodule.HomeCard.refreshHeaderLayoutOnClose((com.calbeza.mainmodule.HomeCard) o);
            case 9: return MainModule.updateLayout((MainModule) o);
            // The receiver must itself be a zero-argument function. Its result is dropped, and
            // Unit is returned.
            case 10: ((Function0) o).invoke(); return Unit.INSTANCE;
            case 11: return com.calbeza.racingnavbar.TopRacesNavBar.markerWidthOf((com.calbeza.racingnavbar.TopRacesNavBar) o);
            case 12: return com.calbeza.racingswitcher.ChangeMeetingView.dismissAction((com.calbeza.racingswitcher.ChangeMeetingView) o);
            case 13: return com.calbeza.sharemodule.ShareCardContentView.centerLabelCallback((com.calbeza.sharemodule.ShareCardContentView) o);
            // Used for kind 14 and every unlisted value.
            default: return com.calbeza.tabbarmodule.RacingTabBarItem.onAttachedDelegate((com.calbeza.tabbarmodule.RacingTabBarItem) o);
        }
    }
}
