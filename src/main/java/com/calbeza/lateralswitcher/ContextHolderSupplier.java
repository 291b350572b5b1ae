/*
 * Supplier over one captured object whose expected type depends on kind. Kind 0 centres a badge
 * horizontally, 1 treats the object as a Context and creates a CountdownView, and any other kind
 * registers a container callback.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextHolderSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ContextHolderSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object obj = this.target;
        // The object is cast only when invoked, so a kind paired with the wrong object type fails
        // at call time, not at construction.
        switch (kind) {
            case 0:
                return ToggleBadgeView.centerBadgeHorizontally((ToggleBadgeView) obj);
            case 1:
                FutsalTimerHeader.Companion companion = FutsalTimerHeader.companion;
                return new CountdownView((Context) obj);
            default:
                return CallbackContainerView.registerContainerCallback((CallbackContainerView) obj);
        }
    }
}
