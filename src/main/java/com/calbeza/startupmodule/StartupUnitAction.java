/*
 * Kotlin no-argument function that, for selector 0, calls onInvalidated on the stored view as a
 * WelcomeHeading and returns Unit, and for any other selector returns
 * LocationSetupView.animateIn's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupUnitAction implements Function0 {
    public final int selector;
    public final ComponentView target;

    public StartupUnitAction(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        ComponentView target = this.target;
        switch (selector) {
            case 0:
                {
                    ((WelcomeHeading) target).onInvalidated();
                    // Returned after the call because invoke must yield an Object.
                    return Unit.INSTANCE;
                }
            default:
                return LocationSetupView.animateIn((LocationSetupView) target);
        }
    }
}
