/*
 * Single-argument function over an untyped target. The selector picks one of three actions:
 * setting an arrow icon's horizontal scale, forwarding a reveal value to a checkmark, or passing a
 * tap to the force-update browser action with the target as a StartupScaleConsumer.
 */
package com.calbeza.startupmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartupDispatch4 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ StartupDispatch4(Object obj, int i10) {
        this.kind = i10;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The target is read once before the switch, and each branch casts it to its own type.
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                ((StartupLogoView.ArrowIconView) obj2).setScaleX(floatValue);
                // setScaleX produces no value, so Unit is returned to satisfy the function's
                // result type.
                return Unit.INSTANCE;
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return CheckmarkView.onRevealChanged((CheckmarkView) obj2, floatValue2);
            default:
                // The default branch expects a Tap argument and a StartupScaleConsumer target.
                return ForceUpdateScreen.onOpenInBrowser((StartupScaleConsumer) obj2, (com.calbeza.gen6.ui.Tap) obj);
        }
    }
}
