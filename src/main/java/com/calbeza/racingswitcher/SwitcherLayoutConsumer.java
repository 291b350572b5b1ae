/*
 * Bound to a SwitcherCard and forwards its argument to a static helper on the card. Selector 0
 * unboxes the argument as a float for setRegionHeaderAlphaRef, and any other selector casts it to
 * a Tap for onBurgerTappedRef.
 */
package com.calbeza.racingswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

/**
 * Single-argument callback on a {@link SwitcherCard}, chosen by {@code selector}.
 */
public final class SwitcherLayoutConsumer implements Function1 {

    public final int selector;
    public final SwitcherCard target;

    public SwitcherLayoutConsumer(SwitcherCard target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0) {
        final int selector = this.selector;
        final SwitcherCard target = this.target;
        // The helper's return value is passed back unchanged; an argument of the wrong type throws
        // at the cast.
        switch (selector) {
            case 0:
                return SwitcherCard.setRegionHeaderAlphaRef(target, ((float) arg0));
            default:
                return SwitcherCard.onBurgerTappedRef(target, ((Tap) arg0));
        }
    }
}
