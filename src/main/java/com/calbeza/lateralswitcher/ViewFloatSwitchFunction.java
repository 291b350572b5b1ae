/*
 * Selects among three LateralSwitcher2 handlers: id 0 sends a float to setColorBlend, id 1 sends a
 * float to setCardOffset, and any other id sends a Tap to onTapHeader.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewFloatSwitchFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public ViewFloatSwitchFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               // Unboxing is scoped to this branch, so a Tap passed with id 0 fails the Float cast
               // with ClassCastException.
               float floatValue = (Float) o;
               return LateralSwitcher2.setColorBlend(switcher, floatValue);
            }
         case 1:
            {
               float floatValue = (Float) o;
               // A null argument throws NullPointerException during unboxing before setCardOffset
               // runs.
               return LateralSwitcher2.setCardOffset(switcher, floatValue);
            }
         default:
            // Every id outside 0 and 1 needs a Tap.
            return LateralSwitcher2.onTapHeader(switcher, (Tap) o);
      }
   }
}
