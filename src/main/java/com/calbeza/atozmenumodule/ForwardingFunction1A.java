/*
 * Binds an AtoZMenu so that a one-argument callback reaches its static handlers. Kind 0 treats the
 * argument as a Tap for onItemTapScroll, and any other kind treats it as ViewportMetrics for
 * onLayoutChanged. The handler's result is returned.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ForwardingFunction1A implements Function1 {
    public final int kind;
    public final AtoZMenu owner;

    public ForwardingFunction1A(AtoZMenu owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                return AtoZMenu.onItemTapScroll(this.owner, (Tap) p1);
            default:
                return AtoZMenu.onLayoutChanged(this.owner, (ViewportMetrics) p1);
        }
    }
}
