/*
 * Adapts PasscodeIconView.computeRect into a Kotlin Function2 taking a ScaledRect and then a
 * ShapeCanvas.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ScaledRect;
import com.calbeza.gen6.ui.ShapeCanvas;

import kotlin.jvm.functions.Function2;

public final class LoginRectFunction implements Function2 {
   @Override
   public final Object invoke(Object p0, Object p1) {
      // Each argument must match its cast, or invoke throws.
      return PasscodeIconView.computeRect((ScaledRect) p0, (ShapeCanvas) p1);
   }
}
