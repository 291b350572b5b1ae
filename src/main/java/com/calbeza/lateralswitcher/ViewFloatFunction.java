/*
 * Routes one argument to one of three LateralSwitcher2 handlers. Ids 0 and 1 unbox a Float for
 * setMenuAlphaShared or setCardHeight, and any other id passes a ViewportMetrics to
 * onLayoutChanged.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewFloatFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public ViewFloatFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               // Each float branch unboxes inside its own block, so the default branch can take a
               // non-Float argument.
               float floatValue = (Float) o;
               return LateralSwitcher2.setMenuAlphaShared(switcher, floatValue);
            }
         case 1:
            {
               float floatValue = (Float) o;
               // Same unboxing rule as id 0: a null argument throws NullPointerException.
               return LateralSwitcher2.setCardHeight(switcher, floatValue);
            }
         default:
            // Reached by every id except 0 and 1, for example 2 or -1, each expecting a
            // ViewportMetrics.
            return LateralSwitcher2.onLayoutChanged(switcher, (ViewportMetrics) o);
      }
   }
}
