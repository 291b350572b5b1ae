/*
 * Wraps two tap handlers as a Kotlin Function1. Invoke receives a Tap and forwards it, together
 * with the stored target, to the handler selected by kind.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class MembersMenuDataFunction implements Function1 {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 needs a TopicStem as target. Any other kind needs a MembersMenuHeader, or
                // the cast throws.
                return MembersMenuOfferView3.bindOfferText((TopicStem) this.target, (Tap) obj);
            default:
                return MembersMenuView4.MembersMenuHeader.onHeaderTapped((MembersMenuView4.MembersMenuHeader) this.target, (Tap) obj);
        }
    }

    public MembersMenuDataFunction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
