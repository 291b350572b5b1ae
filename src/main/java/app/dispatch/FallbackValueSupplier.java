/*
 * Produces one value per selector without any receiver. A few cases return the boxed constant 0.0F
 * and two return a new ArrayList. The rest return whatever a static accessor on RacePanel,
 * ComponentRegistry, StreamDataProcessor or CurrencyFormatter gives back. The object holds nothing
 * but its fixed selector, so the same instance can be invoked repeatedly, and each call re-runs
 * the accessor or allocation for its case.
 */
package app.dispatch;

import app.lambdas.RacePanel;
import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.StreamDataProcessor;
import com.calbeza.gen6.util.CurrencyFormatter;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/** Supplies the constant or lazily created value chosen by {@code selector}. */
public final class FallbackValueSupplier implements Function0 {
    /**
     * Fixed at construction. Values 0 to 28 are explicit, and any other value returns 0.0F from
     * the default.
     */
    public final int selector;

    public FallbackValueSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            // Selectors 0, 2 and 3 and the default all return the same boxed value, 0.0F.
            case 0:
                return 0.0F;
            case 1:
                return RacePanel.createBoldStyle();
            case 2:
                return 0.0F;
            case 3:
                return 0.0F;
            case 4:
                return ComponentRegistry.lazyM6();
            case 5:
                return ComponentRegistry.lazyR2();
            case 6:
                return ComponentRegistry.lazyField034();
            case 7:
                return ComponentRegistry.lazyO3();
            case 8:
                return ComponentRegistry.lazyJ5();
            case 9:
                return ComponentRegistry.lazyC3K2_16();
            case 10:
                return ComponentRegistry.lazyC3A02_13();
            case 11:
                return ComponentRegistry.lazyF3H2_13();
            case 12:
                return ComponentRegistry.lazyD4();
            case 13:
                return ComponentRegistry.lazyField150();
            case 14:
                return ComponentRegistry.lazyField180();
            case 15:
                return ComponentRegistry.lazyGa();
            case 16:
                return ComponentRegistry.lazyP3();
            case 17:
                return ComponentRegistry.lazyLowerO3();
            case 18:
                return ComponentRegistry.lazyC3C02_13();
            case 19:
                return ComponentRegistry.lazyJ6();
            case 20:
                return ComponentRegistry.lazyA6();
            case 21:
                return ComponentRegistry.lazyC3G02_14();
            case 22:
                return ComponentRegistry.lazyField050();
            case 23:
                return ComponentRegistry.lazyC3L2_16();
            case 24:
                return ComponentRegistry.lazyC3F02_15();
            case 25:
                return StreamDataProcessor.getLogger();
            // Cases 26 and 27 allocate a separate empty list on every call, so callers never share
            // one list through this supplier.
            case 26:
                return new ArrayList();
            case 27:
                return new ArrayList();
            case 28:
                return CurrencyFormatter.getGroupingRegex();
            default:
                return 0.0F;
        }
    }
}
