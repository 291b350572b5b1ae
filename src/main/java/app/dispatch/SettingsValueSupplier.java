/*
 * Returns one value per selector with no receiver. The lowest and highest selectors give fixed
 * boxed floats. Between them, the cases give a new RealityCheckTimer, the result of a call into
 * FullscreenChromeClient, and a run of ComponentRegistry accessors. Each invoke re-evaluates its
 * case, so constructors and accessors run again on every call, while the float cases always give
 * the same number.
 */
package app.dispatch;

import app.popup.FullscreenChromeClient;
import com.calbeza.activitylimitmodule.RealityCheckTimer;
import com.calbeza.gen6.data.ComponentRegistry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Supplies the constant or lazily created value chosen by {@code selector}. */
public final class SettingsValueSupplier implements Function0 {
    /**
     * Values 0 to 28 are explicit. Any other value returns Unit.INSTANCE, not a float.
     */
    public final int selector;

    public SettingsValueSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            // Selectors 0 to 2 give 0.0F, 46.0F and 0.6F respectively. Selectors 26 and 27 give
            // 1.0F, and 28 gives 0.0F.
            case 0:
                return 0.0F;
            case 1:
                return 46.0F;
            case 2:
                return 0.6F;
            case 3:
                return FullscreenChromeClient.resumeMainActivityFromHost();
            case 4:
                // Allocates a new timer on every call, so two invocations never return the same
                // instance.
                return new RealityCheckTimer();
            case 5:
                return ComponentRegistry.lazyC3K2_15();
            case 6:
                return ComponentRegistry.lazyField152();
            case 7:
                return ComponentRegistry.lazyField092();
            case 8:
                return ComponentRegistry.lazyField122();
            case 9:
                return ComponentRegistry.lazyField020();
            case 10:
                return ComponentRegistry.lazyF3A2_16();
            case 11:
                return ComponentRegistry.lazyF3A2_13();
            case 12:
                return ComponentRegistry.lazyField049();
            case 13:
                return ComponentRegistry.lazyO2J2_12();
            case 14:
                return ComponentRegistry.lazyField108();
            case 15:
                return ComponentRegistry.lazyQ2C2_17();
            case 16:
                return ComponentRegistry.lazyK2G2_12();
            case 17:
                return ComponentRegistry.lazyField013();
            case 18:
                return ComponentRegistry.lazyField062();
            case 19:
                return ComponentRegistry.lazyM2();
            case 20:
                return ComponentRegistry.lazyI3();
            case 21:
                return ComponentRegistry.lazyH5();
            case 22:
                return ComponentRegistry.lazyV4();
            case 23:
                return ComponentRegistry.lazyField168();
            case 24:
                return ComponentRegistry.lazyField044();
            case 25:
                return ComponentRegistry.lazyY3();
            case 26:
                return 1.0F;
            case 27:
                return 1.0F;
            case 28:
                return 0.0F;
            default:
                return Unit.INSTANCE;
        }
    }
}
