/*
 * Takes a boxed Float and applies it to the held ComponentView. Kind 0 hands it to
 * AnimatedIconButton.applyAlphaValue and returns that result. Any other kind sets the height of an
 * AtoZMenu and returns Unit.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FloatSetterFunction1 implements Function1 {
    public final int kind;
    public final ComponentView owner;

    public FloatSetterFunction1(ComponentView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        ComponentView owner = this.owner;
        int kind = this.kind;
        // The value is unboxed before the switch, so a null or non-Float argument fails for every
        // kind.
        float value = ((Float) p1).floatValue();
        switch (kind) {
            case 0:
                return AnimatedIconButton.applyAlphaValue((AnimatedIconButton) owner, value);
            default:
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                ((AtoZMenu) owner).setHeight(value);
                return Unit.INSTANCE;
        }
    }
}
