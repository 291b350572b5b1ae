/*
 * Forwards one argument to an AtoZMenu or HeaderPanel static method, chosen by kind. Kind 0
 * unboxes a Float for setCrossAlphaValue, 1 passes ViewportMetrics to onFooterLayout, and any
 * other kind passes ViewportMetrics to HeaderPanel.onWidthChanged. The owner must be the subclass
 * that the branch casts to.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class MultiForwardFunction1 implements Function1 {
    public final int kind;
    public final ComponentView owner;

    public MultiForwardFunction1(ComponentView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                float alpha = ((Float) p1).floatValue();
                return AtoZMenu.setCrossAlphaValue((AtoZMenu) owner, alpha);
            case 1:
                return AtoZMenu.onFooterLayout((AtoZMenu) owner, (ViewportMetrics) p1);
            default:
                return HeaderPanel.onWidthChanged((HeaderPanel) owner, (ViewportMetrics) p1);
        }
    }
}
