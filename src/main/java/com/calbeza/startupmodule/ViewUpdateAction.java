/*
 * Zero-argument Kotlin function that runs an update on the target view. Kind 0 calls
 * onInvalidated() on a WelcomeScreenView; any other kind calls GreenScreen.restartSpinAction.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewUpdateAction implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public ViewUpdateAction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((WelcomeScreenView) this.target).onInvalidated();
                // Unit.INSTANCE is this branch's result, since Function0 must return something.
                return Unit.INSTANCE;
            default:
                return GreenScreen.restartSpinAction((GreenScreen) this.target);
        }
    }
}
