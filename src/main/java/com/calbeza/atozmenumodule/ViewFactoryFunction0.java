/*
 * Builds a new TogglePanel from the stored Context on every invoke, so each call yields a distinct
 * panel rather than a shared one.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ViewFactoryFunction0 implements Function0 {
    public final Context context;

    public ViewFactoryFunction0(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke() {
        AtoZMenu.Companion companion = AtoZMenu.Companion;
        return new TogglePanel(context);
    }
}
