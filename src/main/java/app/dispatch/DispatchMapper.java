/*
 * Maps a single argument through one of six static callbacks chosen by an integer selector. Unlike
 * the sibling dispatch classes it holds no target, so each helper receives only the argument.
 * Selectors 0 through 4 pick a specific helper, and every other value, negatives included, reaches
 * the String handler in the default branch.
 */
package app.dispatch;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.gen6.util.MapUtils;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.openaccountmodule.HeaderBarView;
import com.calbeza.sportsbook.locale.footermodule.FiscalCodeFooterView;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Runs one of several stateless one-argument callbacks, chosen by {@link #selector}. */
public final class DispatchMapper implements Function1 {

    public final int selector;

    public DispatchMapper(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object objOnDemoTapped;
        // The argument type depends on the selector: Tap for 0 and 4, Map.Entry for 1,
        // ViewportMetrics for 2 and 3, and String otherwise. A mismatch throws ClassCastException.
        switch (this.selector) {
            case 0:
                objOnDemoTapped = LoginView.onDemoTapped((Tap) obj);
                return objOnDemoTapped;
            case 1:
                objOnDemoTapped = MapUtils.entryToString((Map.Entry) obj);
                return objOnDemoTapped;
            case 2:
                objOnDemoTapped = LoggedInHeaderView2.onViewportChanged((ViewportMetrics) obj);
                return objOnDemoTapped;
            case 3:
                objOnDemoTapped = MainModule.onViewportChanged((ViewportMetrics) obj);
                return objOnDemoTapped;
            case 4:
                objOnDemoTapped = HeaderBarView.TapHandlers.handleTap((Tap) obj);
                return objOnDemoTapped;
            default:
                objOnDemoTapped = FiscalCodeFooterView.handleText((String) obj);
                return objOnDemoTapped;
        }
    }
}
