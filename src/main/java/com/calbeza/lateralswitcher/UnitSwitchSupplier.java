/*
 * Supplier over one captured object, dispatched by kind. Kind 0 asks a SwitcherHeader to update
 * its children and returns Unit. Kind 1 creates a CountdownTextView from a Context, and any other
 * kind returns a switcher's applyScrollOffsetAction result.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitSwitchSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public UnitSwitchSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object obj = this.target;
        // Only kind 0 returns Unit directly; the other branches return whatever object they create
        // or whatever the called method returns.
        switch (kind) {
            case 0:
                SwitcherHeader.Companion companion = SwitcherHeader.companion;
                ((SwitcherHeader) obj).requestChildUpdate();
                return Unit.INSTANCE;
            case 1:
                LateralSwitcherRow.TextFormats textFormats = LateralSwitcherRow.formats;
                // A new text view is built on every call with this kind, not cached.
                return new CountdownTextView((Context) obj);
            default:
                return LateralSwitcher2.applyScrollOffsetAction((LateralSwitcher2) obj);
        }
    }
}
