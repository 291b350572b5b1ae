/*
 * Wraps a Context in a Kotlin Function0 that builds a view from it. Kind 0 makes a new
 * ClearButton, and any other kind returns whatever RacingCardView.createCrossBridge builds.
 */
package com.calbeza.openaccountmodule;

import android.content.Context;

import com.calbeza.racingswitcher.RacingCardView;

import kotlin.jvm.functions.Function0;

public final class OpenAccountContextFunction implements Function0 {
    public final int kind;
    public final Context context;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        Context context = this.context;
        if (this.kind == 0) {
            int spacingUnits = KeyboardAwareFormView.HeaderBarView.SPACING_UNITS;
            // A new ClearButton is created on each invoke, so each caller gets a distinct
            // instance.
            return new ClearButton(context);
        }
        return RacingCardView.createCrossBridge(context);
    }

    public OpenAccountContextFunction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
