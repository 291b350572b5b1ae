/*
 * Kind 0 treats the stored object as an AtoZMenuView3 and returns what layoutTagLine gives for it.
 * Any other kind treats it as a Context and returns a newly built AtoZMenuView2. A mismatched
 * object raises ClassCastException.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextFunction0C implements Function0 {
    public final int kind;
    public final Object owner;

    public ContextFunction0C(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object owner = this.owner;
        switch (kind) {
            case 0:
                return AtoZMenuView3.layoutTagLine((AtoZMenuView3) owner);
            default:
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return new AtoZMenuView2((Context) owner);
        }
    }
}
