/*
 * Implements Kotlin's no-argument function and holds a LayoutView and an integer selector. Every
 * branch of invoke returns Unit.INSTANCE without touching the target, so callers get Unit whatever
 * selector they pass.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that forwards to one of several handlers chosen by {@code selector}.
 */
public final class DepositSupplierFunction0 implements Function0 {

    public final int selector;
    public final LayoutView target;

    public DepositSupplierFunction0(LayoutView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {

        switch (selector) {
            case 0:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
