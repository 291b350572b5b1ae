/*
 * Zero-argument factory that builds a new OpenBetsView from the stored Context on every invoke.
 */
package com.calbeza.tabbarmodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class OpenBetsViewFactory implements Function0 {
    public final /* synthetic */ Context context;

    public OpenBetsViewFactory(Context context) {
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return new OpenBetsView(this.context);
    }
}
