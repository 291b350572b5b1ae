/*
 * Turns two LateralSwitcher2 handlers into one Function1: id 0 sends a Tap to onHeaderTapped, and
 * any other id sends a float to setScrollViewHeightAnim.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class SwitcherViewRouter implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherViewRouter(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            // Requires a Tap argument; the cast fails for any other type.
            return LateralSwitcher2.onHeaderTapped(switcher, (Tap) o);
         default:
            {
               // Only the default path unboxes, so a null Float throws here but not for id 0.
               float floatValue = (Float) o;
               return LateralSwitcher2.setScrollViewHeightAnim(switcher, floatValue);
            }
      }
   }
}
