/*
 * Runs one of several view callbacks as a Kotlin zero-argument function, chosen by a fixed case
 * number. The target is declared as ComponentView, so the compiler rejects any receiver outside
 * that type at construction. Each case then narrows it further with its own cast. Some cases
 * return computed values, others return a helper's result or Unit.
 */
package app.dispatch;

import com.calbeza.atozmenumodule.ChangeSportTooltipView;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.openaccountmodule.StemLabelView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several callbacks bound to a component view, chosen by {@code kind}. */
public final class IndexedTabSupplier0 implements Function0 {
    public final int kind;
    /**
     * Declared type limits the receiver to component views. The subtype a case needs is still
     * checked only when invoke casts it.
     */
    public final com.calbeza.gen6.ui.ComponentView target;

    public IndexedTabSupplier0(com.calbeza.gen6.ui.ComponentView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        com.calbeza.gen6.ui.ComponentView o = target;
        switch (kind) {
            case 0: return LoginErrorView.bridgeCaptureHeight((LoginErrorView) o);
            // onInvalidated gives no value back, so Unit is returned.
            case 1: ((LoginView) o).onInvalidated(); return Unit.INSTANCE;
            case 2: return ChangeSportTooltipView.dismissTooltip((ChangeSportTooltipView) o);
            case 3: return com.calbeza.headermodule.regulatoryheader.StemContainerView.dismissParentAction((com.calbeza.headermodule.regulatoryheader.StemContainerView) o);
            case 4: return com.calbeza.lateralswitcher.LateralSwitcher.centerContainer((com.calbeza.lateralswitcher.LateralSwitcher) o);
            case 5: return LateralSwitcher2.getHeaderOffset((LateralSwitcher2) o);
            case 6: return com.calbeza.loginmodule.LoginFormView.resetState((com.calbeza.loginmodule.LoginFormView) o);
            // The height is negated before being boxed. For a view 40 high, for example, this
            // returns -40, while case 11 returns a card's height unchanged.
            case 7: return (-(((com.calbeza.loginmodule.AuthFailedView) o).getHeight()));
            case 8: return com.calbeza.loginmodule.PasscodeEntryView.buildShakeLeftAnimation((com.calbeza.loginmodule.PasscodeEntryView) o);
            case 9: return StemLabelView.onShowFinished((StemLabelView) o);
            case 10: return com.calbeza.racingswitcher.SwitcherPage2.finishOpenMenuWrapper((com.calbeza.racingswitcher.SwitcherPage2) o);
            case 11: return ((com.calbeza.racingswitcher.SwitcherCard) o).getHeight();
            // Reached by kind 12 and any value outside 0 to 11.
            default: return com.calbeza.tabbarmodule.hint.HintBubble.dismissAction((com.calbeza.tabbarmodule.hint.HintBubble) o);
        }
    }
}
