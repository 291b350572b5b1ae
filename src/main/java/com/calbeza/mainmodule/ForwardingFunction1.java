/*
 * Adapts a stored ComponentView plus a kind code into a one-argument function; invoke casts target
 * and argument for one of six static methods, most taking ViewportMetrics, and returns that
 * method's result.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import timing.ResultData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ForwardingFunction1 implements Function1 {
    public final ComponentView target;
    public final int kind;

    public ForwardingFunction1(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 3 casts the target to DialogueView, kind 2 expects a Function0, and kind 5 or any
        // unlisted value expects a ResultData; a target or argument of another class makes the
        // cast throw ClassCastException.
        switch (kind) {
            case 0:
                return SheetView.invokeSuspend((SheetView) this.target, (ViewportMetrics) obj);
            case 1:
                return SpacedRowView.setSizeFromSize((SpacedRowView) this.target, (ViewportMetrics) obj);
            case 2:
                return CasinoWebsiteView.setupWhenReady((CasinoWebsiteView) this.target, (Function0) obj);
            case 3:
                return BreachDialogueManager.sendBreachAck((DialogueView) this.target, (ViewportMetrics) obj);
            case 4:
                return InPlayCard.updateViewportSize((InPlayCard) this.target, (ViewportMetrics) obj);
            default:
                return MainModule.applyVerticalGravity((MainModule) this.target, (ResultData) obj);
        }
    }
}
