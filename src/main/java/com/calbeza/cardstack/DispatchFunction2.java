/*
 * A two-argument Kotlin function whose kind picks its behaviour. Kind 0 draws an arrow button's
 * idle right chevron for the given rect onto the given canvas. Any other kind only unboxes two
 * Boolean arguments. Both paths return Unit.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DispatchFunction2 implements Function2 {
    public final int kind;

    public DispatchFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.kind) {
            case 0: {
                ScaledRect rect = (ScaledRect) p0;
                ShapeCanvas canvas = (ShapeCanvas) p1;
                ArrowNavigationView.ArrowButton.drawRightChevronIdle(rect, canvas);
                return Unit.INSTANCE;
            }
            default:
                // The flags are unboxed without using the results.
                ((Boolean) p0).booleanValue();
                ((Boolean) p1).booleanValue();
                return Unit.INSTANCE;
        }
    }
}
