/*
 * Callback over a ContainerView that either passes a Tap to a TimezoneSelector helper or passes a
 * Float to a MembersMenuBar helper, chosen by classId.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ContainerView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class BridgeFunction1 implements Function1 {

    public final ContainerView target;

    public final int classId;

    public BridgeFunction1(ContainerView containerView, int i) {
        this.classId = i;
        this.target = containerView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only 0 selects the tap branch. Every other value, negatives included, casts the target
        // to MembersMenuBar and the argument to Float.
        switch (this.classId) {
            case 0:
                return TimezoneSelector.close$lambda$10((TimezoneSelector) this.target, (Tap) obj);
            default:
                return MembersMenuBar.bridgeToSetIndicatorWidth((MembersMenuBar) this.target, ((Float) obj).floatValue());
        }
    }
}
