/*
 * Wraps three no-argument callbacks in Kotlin's Function0, chosen by kind. Depending on that kind,
 * the untyped target is cast to a Context, an OfferTermsPopup or a MembersMenuBar.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MembersMenuContextFunction implements Function0 {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                MembersMenuSelector.Companion companion = MembersMenuSelector.Companion;
                // Each invoke builds a new button from the stored Context rather than reusing one.
                return new MembersMenuSelector.MembersMenuButton((Context) obj);
            case 1:
                return OfferTermsPopup.onSuperviewChanged((OfferTermsPopup) obj);
            default:
                MembersMenuBar.TabBarStyles tabBarStyles = MembersMenuBar.companion;
                ((MembersMenuBar) obj).refresh();
                return Unit.INSTANCE;
        }
    }

    public MembersMenuContextFunction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
