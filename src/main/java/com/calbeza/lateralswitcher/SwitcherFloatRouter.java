/*
 * Packs two float-taking LateralSwitcher2 callbacks into one Kotlin Function1: id 0 calls
 * setCardHeightAnim and every other id calls setMenuScrollY.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function1;

public final class SwitcherFloatRouter implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherFloatRouter(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      int id = this.id;
      // The cast and unboxing come first, so null throws NullPointerException whichever branch id
      // selects.
      float floatValue = (Float) o;
      switch (id) {
         case 0:
            return LateralSwitcher2.setCardHeightAnim(switcher, floatValue);
         default:
            return LateralSwitcher2.setMenuScrollY(switcher, floatValue);
      }
   }
}
