/*
 * Kind 0 reads the argument as a Float and forwards it with an AtoZMenu owner. Every other kind
 * reads a Boolean and forwards it with the owner cast to String.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function1;

public final class BooleanFloatFunction1 implements Function1 {
    public final int kind;
    /**
     * Typed Object because its runtime class depends on kind.
     */
    public final Object owner;

    public BooleanFloatFunction1(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            case 0:
                float y = ((Float) p1).floatValue();
                return AtoZMenu.setCrossAlphaEase((AtoZMenu) owner, y);
            default:
                boolean visible = ((Boolean) p1).booleanValue();
                return AtoZMenuView.showPageWhen((String) owner, visible);
        }
    }
}
