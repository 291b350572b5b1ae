/*
 * No-argument callback that returns a value computed from its held target by one of four static
 * helpers, chosen by classId.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

public final class CardStack implements Function0 {

    public final Object target;

    public final int classId;

    public CardStack(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // Each case casts the target to a different type, so classId and target must agree; case 2
        // expects a String.
        switch (this.classId) {
            case 0:
                return ValueProgressView.CircularProgressView.progressPercent((ValueProgressView.CircularProgressView) this.target);
            case 1:
                return StemLinkView.onTap$lambda$0((StemLinkView) this.target);
            case 2:
                return InPlayOfferView.wvh$lambda$7((String) this.target);
            default:
                return MembersMenuOfferView.titleLabel$lambda$8$lambda$5((MembersMenuOfferView) this.target);
        }
    }
}
