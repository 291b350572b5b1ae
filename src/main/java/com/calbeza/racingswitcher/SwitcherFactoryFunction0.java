/*
 * Interprets its Object target according to selector. With 0 the target must be a Context, and a
 * new UnderlineContainer.UnderlineView is built from it. Otherwise the target must be a
 * SwitcherPage2, and SwitcherPage2.removeFromSuperviewAction's result for it is returned.
 */
package com.calbeza.racingswitcher;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * No-argument callback chosen by {@code selector}.
 */
public final class SwitcherFactoryFunction0 implements Function0 {

    public final int selector;
    public final Object target;

    public SwitcherFactoryFunction0(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        final int selector = this.selector;
        final Object target = this.target;
        // A target of the wrong type for its selector fails with ClassCastException at the cast.
        switch (selector) {
            case 0:
                {
                    int value = UnderlineContainer.VALUE;
                    return new UnderlineContainer.UnderlineView(((Context) target));
                }
            default:
                return SwitcherPage2.removeFromSuperviewAction((SwitcherPage2) target);
        }
    }
}
