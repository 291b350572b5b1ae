/*
 * Defers one call: invoking it passes the stored item and boolean to classificationUnfavourited on
 * the stored AtoZMenuView3 and returns Unit. All three values are fixed at construction, so each
 * invoke repeats the same call.
 */
package com.calbeza.atozmenumodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetFlagFunction0 implements Function0 {
    public final AtoZMenuView3 owner;
    public final AtoZClassificationItem item;
    public final boolean flag;

    public SetFlagFunction0(AtoZMenuView3 owner, AtoZClassificationItem item, boolean flag) {
        this.owner = owner;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        int maxItems = AtoZMenuView3.$stable;
        owner.classificationUnfavourited(item, flag);
        return Unit.INSTANCE;
    }
}
