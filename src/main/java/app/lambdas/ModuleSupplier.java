/*
 * Supplies a value that needs no captured state, picked by selector. The choices are style
 * objects, registry lookups, shared singletons, float constants and fresh maps. Cases 5 to 25 each
 * delegate to one ComponentRegistry accessor, so that accessor decides what is returned and
 * whether it is shared. Cases 26 and 28 create a new LinkedHashMap on each invoke. Cases 3 and 4
 * return fixed singletons. Because invoke returns Object, the float cases come back boxed as
 * Float.
 */
package app.lambdas;

import com.calbeza.atozmenumodule.AtoZMenuView3;
import com.calbeza.atozmenumodule.AtoZTextStyles2;
import com.calbeza.brazemodule.BrazeModule;
import com.calbeza.headermodule.HeaderModule;
import com.calbeza.lateralswitcher.CompetitionMenuView;
import com.calbeza.lateralswitcher.FixtureScoreRow;

import com.braze.support.BrazeLogger;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 whose result is chosen by {@code selector}. Cases that read a static field
 * without using it do so to initialize that field's class before returning.
 */
public final class ModuleSupplier implements Function0 {
    /**
     * Covers cases 0 to 28. Any value outside that range, negatives included, takes the default
     * branch and yields 0.0F.
     */
    public final int selector;

    public ModuleSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // The selector fixes the runtime type of the result, so a caller must cast according to
        // the selector it built the supplier with. For example, selector 26 gives a map and
        // selector 1 gives a Float.
        switch (selector) {
            case 0:
                return RacePanel.createRaceHeadingStyle();

            case 1: {
                int stable = AtoZMenuView3.$stable;
                // Cases 1, 27 and the default all return 0.0F. They differ only in which static
                // field they read before returning.
                return 0.0F;
            }

            case 2:
                return AtoZTextStyles2.newTextStyle();

            case 3: {
                BrazeModule.Companion companion = BrazeModule.Companion;
                // Returns the logger singleton, so every invoke with selector 3 yields the same
                // object.
                return BrazeLogger.INSTANCE;
            }

            case 4:
                // Returns Kotlin's Unit singleton, the value a Function0 gives when it has nothing
                // meaningful to return.
                return Unit.INSTANCE;

            case 5:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField145();

            case 6:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyUa();

            case 7:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField181();

            case 8:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyP5();

            case 9:
                return com.calbeza.gen6.data.ComponentRegistry.lazyLa();

            case 10:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyC4();

            case 11:
                return com.calbeza.gen6.data.ComponentRegistry.lazyN5();

            case 12:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyTa();

            case 13:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyH8();

            case 14:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField032();

            case 15:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField114();

            case 16:
                return com.calbeza.gen6.data.ComponentRegistry.lazyC3A2_14();

            case 17:
                return com.calbeza.gen6.data.ComponentRegistry.lazyL9();

            case 18:
                return com.calbeza.gen6.data.ComponentRegistry.lazyFooterE2_16();

            case 19:
                return com.calbeza.gen6.data.ComponentRegistry.lazyO2K2_17();

            case 20:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyK1();

            case 21:
                return com.calbeza.gen6.data.ComponentRegistry.getDependencyT4();

            case 22:
                return com.calbeza.gen6.data.ComponentRegistry.lazyC3S2_18();

            case 23:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField129();

            case 24:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField118();

            case 25:
                return com.calbeza.gen6.data.ComponentRegistry.lazyField167();

            case 26:
                // This is a new, empty, insertion-ordered map on each invoke, so two callers never
                // share it through this supplier. Case 28 behaves the same after reading its
                // static field.
                return new LinkedHashMap<>();

            case 27: {
                HeaderModule.Companion companion = HeaderModule.Companion;
                return 0.0F;
            }

            case 28: {
                int stable = CompetitionMenuView.$stable;
                return new LinkedHashMap<>();
            }

            default: {
                FixtureScoreRow.Styles styles = FixtureScoreRow.Styles;
                return 0.0F;
            }
        }
    }
}
