/*
 * A zero-argument factory that creates a new BitmapImageView from the held Context on every call,
 * so each invocation yields a distinct view.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.BitmapImageView;

import kotlin.jvm.functions.Function0;

public final class ViewFactorySupplier implements Function0 {
    public final Context context;

    public ViewFactorySupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke() {
        AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
        return new BitmapImageView(this.context);
    }
}
