/*
 * Returns one value per selector without a receiver. The results are boxed 1.0F or 0.0F constants,
 * Unit, a fresh ArrayList, or otherwise the result of a static accessor on ComponentRegistry,
 * StreamDataProcessor, JsonUtil or MembersMenuHeaderView. Nothing is stored besides the selector.
 * The result therefore depends only on which case runs and on what those accessors return at call
 * time.
 */
package app.dispatch;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.StreamDataProcessor;
import com.calbeza.gen6.util.JsonUtil;
import com.calbeza.membersmenumodule.MembersMenuHeaderView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Supplies the constant or lazily created value chosen by {@code selector}. */
public final class StaticValueSupplier implements Function0 {
    /**
     * Values 0 to 28 are explicit. Anything else, negatives included, returns 0.0F.
     */
    public final int selector;

    public StaticValueSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            // Selectors 0 and 25 both return 1.0F, while 26 and the default return 0.0F.
            case 0:
                return 1.0F;
            case 1:
                return ComponentRegistry.lazyR5();
            case 2:
                return ComponentRegistry.lazyO4();
            case 3:
                return ComponentRegistry.lazyE3();
            case 4:
                return ComponentRegistry.lazyF3H2_19();
            case 5:
                return ComponentRegistry.lazyB();
            case 6:
                return ComponentRegistry.lazyA4();
            case 7:
                return ComponentRegistry.lazyF5();
            case 8:
                return ComponentRegistry.lazyW();
            case 9:
                return ComponentRegistry.lazyField091();
            case 10:
                return ComponentRegistry.lazyW2();
            case 11:
                return ComponentRegistry.lazyO2J2_13();
            case 12:
                return ComponentRegistry.lazyAtozW2_10();
            case 13:
                return ComponentRegistry.lazyY5();
            case 14:
                return ComponentRegistry.lazyC3W2_14();
            case 15:
                return ComponentRegistry.lazyE5();
            case 16:
                return ComponentRegistry.lazyH4();
            case 17:
                return ComponentRegistry.lazyQ2C2_12();
            case 18:
                return ComponentRegistry.lazyField191();
            case 19:
                return ComponentRegistry.lazyQ2C2_10();
            case 20:
                return ComponentRegistry.lazyM9();
            case 21:
                return ComponentRegistry.lazyI6();
            case 22:
                return StreamDataProcessor.getExecutorScope();
            // A new empty list is built on every call, so each caller gets its own.
            case 23:
                return new ArrayList();
            case 24:
                return JsonUtil.getGson();
            case 25:
                return 1.0F;
            case 26:
                return 0.0F;
            case 27:
                return MembersMenuHeaderView.getHeaderTextStyle();
            // Selector 28 returns Unit.INSTANCE, the only constant here that is not a float.
            case 28:
                return Unit.INSTANCE;
            default:
                return 0.0F;
        }
    }
}
