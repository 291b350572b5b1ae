/*
 * Binds an EventAlertSubscriptionView to a Kotlin Function1. Depending on kind, the function
 * either applies an item height or handles a tap.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class MembersMenuPointFunction implements Function1 {
    public final int kind;
    public final EventAlertSubscriptionView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                // Kind 0 expects a boxed Float argument, while kind 1 and above expect a Tap.
                return AlertsPopupView.applyItemHeight(this.target, floatValue);
            default:
                return EventAlertSubscriptionView.onTap(this.target, (Tap) obj);
        }
    }

    public MembersMenuPointFunction(EventAlertSubscriptionView eventAlertSubscriptionView, int kind) {
        this.kind = kind;
        this.target = eventAlertSubscriptionView;
    }
}
