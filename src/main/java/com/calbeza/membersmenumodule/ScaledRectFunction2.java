/*
 * Two-argument callback that passes a ScaledRect and a ShapeCanvas, in that order, to a
 * StatusIconView helper and returns its result.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.jvm.functions.Function2;

public final class ScaledRectFunction2 implements Function2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return StatusIconView.createDefaultIcon_delegate$lambda$5$lambda$0((ScaledRect) obj, (ShapeCanvas) obj2);
    }
}
