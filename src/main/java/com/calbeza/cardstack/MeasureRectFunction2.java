/*
 * A two-argument Kotlin function that casts its arguments to a ScaledRect and a ShapeCanvas, draws
 * an arrow button's active left chevron with them, and returns Unit.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MeasureRectFunction2 implements Function2 {
    @Override
    public final Object invoke(Object p0, Object p1) {
        ScaledRect rect = (ScaledRect) p0;
        ShapeCanvas canvas = (ShapeCanvas) p1;
        ArrowNavigationView.ArrowButton.drawLeftChevronActive(rect, canvas);
        return Unit.INSTANCE;
    }
}
