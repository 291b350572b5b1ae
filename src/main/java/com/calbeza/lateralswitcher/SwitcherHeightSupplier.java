/*
 * Supplies a value from a LateralSwitcher2 on demand: id 0 yields its layout height and any other
 * id runs resetMenuState and returns its result.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function0;

public final class SwitcherHeightSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherHeightSupplier(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke() {
      LateralSwitcher2 switcher = this.switcher;
      switch (id) {
         case 0:
            // The height is returned through Object, so a primitive result is boxed on every call.
            return switcher.getLayoutHeight();
         default:
            return LateralSwitcher2.resetMenuState(switcher);
      }
   }
}
