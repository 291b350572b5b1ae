/*
 * Returns RacingSwitcherView.getSmallStyle() for selector 0 and a boxed 0.0F for every other
 * selector. No target is held, so the result depends only on the selector and that static getter.
 */
package com.calbeza.racingswitcher;

import kotlin.jvm.functions.Function0;

/**
 * Supplies one of several values, chosen by {@code selector}.
 */
public final class SwitcherStateSupplier implements Function0 {

    public final int selector;

    public SwitcherStateSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return RacingSwitcherView.getSmallStyle();
            default:
                {
                    SwitcherPage2.Companion companion = SwitcherPage2.Companion;
                    return 0.0F;
                }
        }
    }
}
