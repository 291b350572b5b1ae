/*
 * Returns a value that needs no captured state, chosen by selector. The choices are style and
 * colour lookups, ComponentRegistry accessors for cases 4 to 24, a fresh map, Unit and float
 * constants. Case 25 builds a new map on every invoke. For the accessor and style branches, the
 * called method decides whether the result is shared. Floats are boxed because invoke returns
 * Object. Because the result type varies by case, callers must cast according to the selector they
 * chose.
 */
package app.lambdas;

import com.calbeza.atozmenumodule.AtoZMenu;
import com.calbeza.cardstack.WebCard;
import com.calbeza.footermodule.FooterView;
import com.calbeza.gen6.data.PullDataProcessor;
import com.calbeza.headermodule.HeaderView;
import com.calbeza.headermodule.regulatoryheader.SessionTimeHeader;
import com.calbeza.lateralswitcher.SwitcherItemView2;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 whose result is chosen by {@code selector}. Cases that read a static field
 * without using it do so to initialize that field's class before returning.
 */
public final class SwitchSupplier implements Function0 {
    /**
     * Covers cases 0 to 28. Any other value, negatives included, reaches the default branch and
     * yields 0.0F.
     */
    public final int selector;

    public SwitchSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return PanelStyles.getPlainStyleLazy();

            case 1: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                // This is the only branch giving 1.0F. The default is the only other float branch,
                // and it gives 0.0F.
                return 1.0F;
            }

            case 2:
                return WebCard.defaultColour();

            case 3:
                return FooterView.createSmallFormat();

            case 4:
                // Cases 4 through 24 add no logic of their own. Each returns whatever its
                // ComponentRegistry accessor returns on that call.
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyI1();

            case 5:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyZ2();

            case 6:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField078();

            case 7:
                return com.calbeza.gen6.data.ComponentRegistry.lazyD3J2_18();

            case 8:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyK5();

            case 9:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyS5();

            case 10:
                return com.calbeza.gen6.data.ComponentRegistry.lazyK2G2_10();

            case 11:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyB6();

            case 12:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyP4();

            case 13:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField071();

            case 14:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyA5();

            case 15:
                return com.calbeza.gen6.data.ComponentRegistry.lazyD3G2_12();

            case 16:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyN2();

            case 17:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyM3();

            case 18:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField036();

            case 19:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField173();

            case 20:
                return com.calbeza.gen6.data.ComponentRegistry.lazyD3G2_18();

            case 21:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField182();

            case 22:
                return com.calbeza.gen6.data.ComponentRegistry.lazyFooterF2_13();

            case 23:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField172();

            case 24:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField006();

            case 25: {
                PullDataProcessor.Companion companion = PullDataProcessor.Companion;
                // A new empty map is made on each call, so successive invokes never hand out the
                // same map.
                return new LinkedHashMap<>();
            }

            case 26:
                // Cases 26 and 27 both yield Unit, so a caller sees the same result from either
                // selector.
                return Unit.INSTANCE;

            case 27: {
                int defaultSpacing = HeaderView.DEFAULT_SPACING;
                return Unit.INSTANCE;
            }

            case 28:
                // Returns the result of a static style getter, which takes no input from this
                // instance.
                return SessionTimeHeader.getBoldStyle();

            default: {
                int stable = SwitcherItemView2.$stable;
                return 0.0F;
            }
        }
    }
}
