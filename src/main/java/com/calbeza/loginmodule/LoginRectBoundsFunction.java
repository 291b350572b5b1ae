/*
 * Adapts PasscodeIconView.computeBounds into a Kotlin Function2 taking a ScaledRect and a
 * ShapeCanvas, in that order.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.jvm.functions.Function2;

public final class LoginRectBoundsFunction implements Function2 {
   @Override
   public final Object invoke(Object p0, Object p1) {
      // Swapping the two arguments throws ClassCastException.
      return PasscodeIconView.computeBounds((ScaledRect) p0, (ShapeCanvas) p1);
   }
}
