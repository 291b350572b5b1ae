/*
 * Defers a LateralSwitcher2 call until invoked: id 0 runs refreshScrollState, and every other id
 * returns getItemWidth's result.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function0;

public final class SwitcherSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherSupplier(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return LateralSwitcher2.refreshScrollState(switcher);
         default:
            // Evaluated at each invoke, so the width reflects the switcher's state at call time
            // rather than at construction.
            return LateralSwitcher2.getItemWidth(switcher);
      }
   }
}
