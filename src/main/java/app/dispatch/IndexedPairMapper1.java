/*
 * Like the single-value mapper, but binds two values, a target and an extra argument, and combines
 * them with the incoming parameter. The constructor takes kind first, then target, then argument.
 * Each case casts all three values and forwards them to one static helper, returning its result.
 */
package app.dispatch;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.startupmodule.StemView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.launcher.QuickDepositOverlay;

/** Passes the argument to one of several callbacks bound to two values, chosen by {@code kind}. */
public final class IndexedPairMapper1 implements Function1 {
    public final int kind;
    public final Object target;
    /**
     * The second bound value. Which slot it fills depends on the case, so the construction order
     * must match the helper's parameter order.
     */
    public final Object argument;

    public IndexedPairMapper1(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            // In this case target must be the view state and argument the view. Swapping them at
            // construction makes both casts fail.
            case 0: return LoginErrorView.formatMessageBody((LoginErrorView.ViewState) target, (LoginErrorView) argument, (java.lang.String) p1);
            // Here the incoming value is the layout view, and the bound function is passed along
            // rather than run.
            case 1: return com.calbeza.gen6.ui.LayoutKt.runLayoutThen((com.calbeza.gen6.ui.Layout2) target, (Function0) argument, (com.calbeza.gen6.ui.LayoutView) p1);
            case 2: return com.calbeza.openaccountmodule.AddressLookupField.onManualEntryDismissed((com.calbeza.gen6.ui.LayoutView) target, (com.calbeza.openaccountmodule.AddressLookupField) argument, (Tap) p1);
            case 3: return com.calbeza.openaccountmodule.OpenAccountTextField3.forwardLabelFormat((com.calbeza.openaccountmodule.OpenAccountTextField3) target, (com.calbeza.gen6.ui.Color2) argument, ((float) p1));
            case 4: return com.calbeza.startupmodule.StemLayoutView.onStemChanged((com.calbeza.startupmodule.StemLayoutView) target, (com.calbeza.gen6.data.TopicStem) argument, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            case 5: return StemView.onSizeChanged((StemView) target, (com.calbeza.gen6.data.TopicStem) argument, (com.calbeza.gen6.ui.ViewportMetrics) p1);
            // Used for kind 6 and any unlisted value. The incoming parameter must be a Boolean,
            // and a null one passes the cast unchanged.
            default: return QuickDepositOverlay.showPopupAnimated((com.calbeza.headermodule.HeaderModule) target, (Function1) argument, (Boolean) p1);
        }
    }
}
