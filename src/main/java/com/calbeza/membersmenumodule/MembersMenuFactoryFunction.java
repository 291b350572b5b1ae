/*
 * Exposes four no-argument callbacks as one Kotlin Function0. Kind picks the callback and decides
 * how the untyped target is cast: a Context, a SpinnerButton, a String or a MembersMenuOfferView3.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class MembersMenuFactoryFunction implements Function0 {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int edgeInset = MembersMenuView4.edgeInset;
                // A new StemSelectorList is created on every invoke.
                return new StemSelectorList((Context) obj);
            case 1:
                return SpinnerButton.restartAnimation((SpinnerButton) obj);
            case 2:
                return MembersMenuItemView3.navigateCallback((String) obj);
            default:
                // Any kind above 2 lands here.
                return MembersMenuOfferView3.updateTitleWidth((MembersMenuOfferView3) obj);
        }
    }

    public MembersMenuFactoryFunction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
