/*
 * Forwards a no-argument call to a static method on the held view. Kind 0 calls
 * AtoZMenu.refreshContent, and any other kind returns AtoZExpandableMenu.getButtonHeight for it.
 * Results pass through unchanged.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class ForwardingFunction0 implements Function0 {
    public final int kind;
    public final ComponentView owner;

    public ForwardingFunction0(ComponentView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AtoZMenu.refreshContent((AtoZMenu) owner);
            default:
                return AtoZExpandableMenu.getButtonHeight((AtoZExpandableMenu) owner);
        }
    }
}
