/*
 * Adapts LoginSkinView.drawSecondarySkin to a two-argument Kotlin function by casting the
 * arguments to ScaledRect and ShapeCanvas and returning Unit.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.jvm.functions.Function2;

public final class RectCombiner implements Function2 {
    @Override
    public final Object invoke(Object rect, Object canvas) {
        LoginSkinView.drawSecondarySkin((ScaledRect) rect, (ShapeCanvas) canvas);
        return kotlin.Unit.INSTANCE;
    }
}
