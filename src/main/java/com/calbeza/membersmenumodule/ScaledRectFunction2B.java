/*
 * Same shape as ScaledRectFunction2 but calls the other StatusIconView helper. Arguments must be a
 * ScaledRect, then a ShapeCanvas.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.jvm.functions.Function2;

public final class ScaledRectFunction2B implements Function2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return StatusIconView.createDefaultIcon_delegate$lambda$5$lambda$3((ScaledRect) obj, (ShapeCanvas) obj2);
    }
}
