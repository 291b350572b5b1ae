/*
 * Adapts two float-taking LateralSwitcher2 callbacks into one Kotlin Function1 class: id 0 routes
 * to setMenuVisibleAlpha and any other id routes to applyMenuAlpha.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function1;

public final class SwitcherFloatFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherFloatFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      int id = this.id;
      // Unboxing runs before the switch, so a null or non-Float argument throws for every id.
      float floatValue = (Float) o;
      switch (id) {
         case 0:
            return LateralSwitcher2.setMenuVisibleAlpha(switcher, floatValue);
         default:
            return LateralSwitcher2.applyMenuAlpha(switcher, floatValue);
      }
   }
}
