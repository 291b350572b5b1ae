/*
 * Routes a single argument to one of two LateralSwitcher2 handlers. Id 0 passes a ViewportMetrics
 * to onHeightChanged, and any other id unboxes a Float for setMenuOffset.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class SwitcherHeightFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherHeightFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            // The argument's required type depends on id; passing a Float here throws
            // ClassCastException.
            return LateralSwitcher2.onHeightChanged(switcher, (ViewportMetrics) o);
         default:
            {
               // Unboxing sits only in the default branch, so id 0 never needs a Float argument.
               float floatValue = (Float) o;
               return LateralSwitcher2.setMenuOffset(switcher, floatValue);
            }
      }
   }
}
