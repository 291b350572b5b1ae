/*
 * Stateless one-argument Kotlin function. Kind 0 eases a Float with BounceEasing.easeOut, kind 1
 * cubes it, kind 2 passes a Tap to PopupManager.PopupActions.onTap, and any other kind passes a
 * LayoutView to ContainerLayoutUtils.sizeToFitSubviews.
 */
package com.calbeza.gen6.ui;

import com.calbeza.openaccountmodule.ContainerLayoutUtils;

import kotlin.jvm.functions.Function1;

public final class FloatCubeDispatcher implements Function1 {
    public final int kind;

    public FloatCubeDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return BounceEasing.easeOut((Float) value);
            case 1:
                float progress = ((Float) value).floatValue();
                Easing.Companion companion = Easing.INSTANCE;
                // A cubic ease-in: progress 0.5 gives 0.125, while 0 and 1 map to themselves.
                return Float.valueOf(progress * progress * progress);
            case 2:
                return PopupManager.PopupActions.onTap((Tap) value);
            default:
                return ContainerLayoutUtils.sizeToFitSubviews((LayoutView) value);
        }
    }
}
