/*
 * Binds two values and a case number into a Kotlin zero-argument function. Each call casts both
 * values to the types the chosen case expects and passes them to a static helper, returning its
 * result. The constructor order is kind, then target, then argument.
 */
package app.dispatch;

import com.calbeza.membersmenumodule.MembersMenuView;
import com.calbeza.quickdepositmodule.GooglePayDepositProcessor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.launcher.QuickDepositOverlay;

/** Runs one of several callbacks bound to two values, chosen by {@code kind}. */
public final class IndexedPairSupplier0 implements Function0 {
    public final int kind;
    public final Object target;
    /**
     * Supplies the second value for every case. Its expected type differs from case to case.
     */
    public final Object argument;

    public IndexedPairSupplier0(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return LoginErrorView.bridgeViewStateAction((LoginErrorView) target, (LoginErrorView.ViewState) argument);
            case 1: return com.calbeza.mainmodule.WebHistoryController.syncMembersMenu((MembersMenuView) target, (com.calbeza.mainmodule.WebHistoryController) argument);
            // Request options go in target and the processor in argument. The construction must
            // follow this order, or the casts throw.
            case 2: return GooglePayDepositProcessor.forwardPollingStart((com.calbeza.gen6.net.HttpLoader.RequestOptions) target, (GooglePayDepositProcessor) argument);
            case 3: return com.calbeza.racingnavbar.RacesNavBar.selectItem((com.calbeza.racingnavbarcommon.NavBarItem) target, (com.calbeza.racingnavbar.RacesNavBar) argument);
            // Handles kind 4 and any value outside 0 to 3.
            default: return QuickDepositOverlay.closeOverlay((com.calbeza.headermodule.HeaderModule) target, (Function1) argument);
        }
    }
}
