/*
 * Bound to a SwitcherCard. Selector 0 treats the argument as a Tap and returns whatever
 * SwitcherCard.onShareTappedRef yields for the card. Any other selector unboxes the argument as a
 * float, sets it as the card's rect bounds top, and returns Unit.
 */
package com.calbeza.racingswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Single-argument callback on a {@link SwitcherCard}, chosen by {@code selector}.
 */
public final class SwitcherBoundsConsumer implements Function1 {

    public final int selector;
    public final SwitcherCard target;

    public SwitcherBoundsConsumer(SwitcherCard target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0) {
        final int selector = this.selector;
        final SwitcherCard target = this.target;
        switch (selector) {
            case 0:
                return SwitcherCard.onShareTappedRef(target, ((Tap) arg0));
            default:
                {
                    // The cast unboxes a Float; a null argument or one of another type throws here
                    // before the card is changed.
                    float floatValue = (float) arg0;
                    SwitcherCard.Companion companion = SwitcherCard.Companion;
                    target.setRectBoundsTop(floatValue);
                    return Unit.INSTANCE;
                }
        }
    }
}
