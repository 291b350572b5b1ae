/*
 * Adapts two float setters on LateralSwitcher2 into one Kotlin Function1, with id 0 calling
 * setItemAlpha and any other id calling setHeaderAlphaAnim.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function1;

public final class SwitcherYFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherYFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      int id = this.id;
      // Unboxing before the switch means every id demands a non-null Float argument.
      float floatValue = (Float) o;
      switch (id) {
         case 0:
            return LateralSwitcher2.setItemAlpha(switcher, floatValue);
         default:
            return LateralSwitcher2.setHeaderAlphaAnim(switcher, floatValue);
      }
   }
}
