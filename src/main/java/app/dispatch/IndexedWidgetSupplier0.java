/*
 * Binds a layout node and a case number as a Kotlin zero-argument function. Each call narrows the
 * node to the type the case needs. It then returns a height, negated or not, a helper's result, or
 * Unit after calling a method that returns nothing.
 */
package app.dispatch;

import com.calbeza.cardstack.CardStack;
import com.calbeza.openaccountmodule.OpenAccountView2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several callbacks bound to a layout node, chosen by {@code kind}. */
public final class IndexedWidgetSupplier0 implements Function0 {
    public final int kind;
    /**
     * Declared as a layout node, so only nodes can be bound. The cast each case applies still has
     * to match at run time.
     */
    public final com.calbeza.gen6.ui.LayoutNode target;

    public IndexedWidgetSupplier0(com.calbeza.gen6.ui.LayoutNode target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        com.calbeza.gen6.ui.LayoutNode o = target;
        switch (kind) {
            // The height is negated, so a view 200 high gives -200. Cases 1 and 3 return heights
            // without negating them.
            case 0: return (-(((LoginView) o).getHeight()));
            case 1: return ((app.ui.animation.SlidingBarView) o).getHeight();
            case 2: return app.lambdas.RaceButton.invokeOnTap((app.lambdas.RaceButton) o);
            case 3: return ((app.cardstack.CardStackRefreshView) o).getHeight();
            // The node must be a card, and it is passed to a static lookup on the card stack.
            case 4: return CardStack.getCardPosition((com.calbeza.cardstack.Card) o);
            case 5: return com.calbeza.membersmenumodule.AlertsSection.onFirstAttach((com.calbeza.membersmenumodule.AlertsSection) o);
            case 6: return OpenAccountView2.resetFormsRef((OpenAccountView2) o);
            case 7: return com.calbeza.quickdepositmodule.QuickDepositButton.fitWidthAndStyleCallback((com.calbeza.quickdepositmodule.QuickDepositButton) o);
            // onInvalidated gives no value back, so Unit is returned.
            case 8: ((com.calbeza.quickdepositmodule.QuickDepositView) o).onInvalidated(); return Unit.INSTANCE;
            case 9: return com.calbeza.racingnavbar.RacesNavBar.readIndicatorWidth((com.calbeza.racingnavbar.RacesNavBar) o);
            // Reached by kind 10 and any value outside 0 to 9.
            default: return com.calbeza.racingswitcher.UnderlinedHeadingView.hideUnderlineCallback((com.calbeza.racingswitcher.UnderlinedHeadingView) o);
        }
    }
}
