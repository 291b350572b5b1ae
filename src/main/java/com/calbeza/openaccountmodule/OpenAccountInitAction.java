/*
 * Gathers six no-argument lookups into one Kotlin Function0 keyed by kind. Kinds 0 and 1 return
 * Unit. The others fetch a scroll-top reference or value, a value from DefaultValueProvider, or
 * the quick-deposit overlay's hidden offset.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.racingswitcher.SwitcherCard;

import defaults.DefaultValueProvider;
import app.launcher.QuickDepositOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAccountInitAction implements Function0 {
    public final int kind;

    public OpenAccountInitAction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                OpenAccountCheckItem.OpenAccountCheckItemCompanion companion = OpenAccountCheckItem.Companion;
                return Unit.INSTANCE;
            case 1:
                OpenAccountView2.Companion companion2 = OpenAccountView2.companion;
                return Unit.INSTANCE;
            case 2:
                return SwitcherCard.getScrollTopRef();
            case 3:
                return SwitcherCard.getScrollTop();
            case 4:
                return DefaultValueProvider.provide();
            default:
                // Any kind from 5 upward returns the overlay's hidden offset.
                return QuickDepositOverlay.getHiddenOffset();
        }
    }
}
