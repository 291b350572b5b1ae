/*
 * Uses one stored object in two ways. Kind 0 casts it to AtoZMenuView3 and forwards it to
 * getTagLineHeight. Any other kind casts it to Context and builds a new AtoZMenuView3 from it.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextFunction0B implements Function0 {
    public final int kind;
    public final Object owner;

    public ContextFunction0B(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object owner = this.owner;
        switch (kind) {
            case 0:
                return AtoZMenuView3.getTagLineHeight((AtoZMenuView3) owner);
            default:
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return new AtoZMenuView3((Context) owner);
        }
    }
}
