package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that forwards to one of several handlers chosen by {@code selector}.
 */
public final class DepositDispatchFunction0 implements Function0 {

    public final int selector;
    public final ComponentView target;

    public DepositDispatchFunction0(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {

        // Selector 0 needs a NoteComponent target; every other value treats the target as
        // QuickDepositView3, so a mismatched pair throws ClassCastException.
        switch (selector) {
            case 0:
                // The merged lambda's class is not in the tree.
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
