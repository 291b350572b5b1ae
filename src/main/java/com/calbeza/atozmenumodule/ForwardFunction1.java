/*
 * Routes one argument to a static handler chosen by kind, with the held view cast to that
 * handler's owner type. Kind 0 sends ViewportMetrics to ReadoutPanel, 1 sends a String to
 * AtoZMenu.onTopicLoaded, and any other kind sends ViewportMetrics to AtoZExpandableMenu. The
 * handler's result is returned unchanged.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ForwardFunction1 implements Function1 {
    public final int kind;
    public final ComponentView owner;

    public ForwardFunction1(ComponentView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                return ReadoutPanel.onWidthChanged((ReadoutPanel) owner, (ViewportMetrics) p1);
            case 1:
                return AtoZMenu.onTopicLoaded((AtoZMenu) owner, (String) p1);
            default:
                return AtoZExpandableMenu.onWidthChanged((AtoZExpandableMenu) owner, (ViewportMetrics) p1);
        }
    }
}
