/*
 * One-argument Kotlin function that captures a DarkwashView and a scale; for each ViewportMetrics
 * it receives, it returns DarkwashView.clampToViewport for the three.
 */
package com.calbeza.gen6.ui;

import kotlin.jvm.functions.Function1;

public final class ScaledFunction implements Function1 {
    public final float scale;
    public final DarkwashView owner;

    public ScaledFunction(DarkwashView darkwashView, float scale) {
        this.scale = scale;
        this.owner = darkwashView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        return DarkwashView.clampToViewport(this.scale, this.owner, (ViewportMetrics) value);
    }
}
