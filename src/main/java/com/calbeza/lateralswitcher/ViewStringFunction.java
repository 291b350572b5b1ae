/*
 * Fans one argument out to three LateralSwitcher2 handlers of different argument types: a Float
 * for onVerticalShift, a String for onSubscribedPage, or a Tap for onZoomStateChanged.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewStringFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public ViewStringFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               float floatValue = (Float) o;
               // Only id 0 unboxes, so a null argument throws here.
               return LateralSwitcher2.onVerticalShift(switcher, floatValue);
            }
         case 1:
            // The String cast passes null through, so null reaches onSubscribedPage unchanged.
            return LateralSwitcher2.onSubscribedPage(switcher, (String) o);
         default:
            // Any id other than 0 or 1 expects a Tap.
            return LateralSwitcher2.onZoomStateChanged(switcher, (Tap) o);
      }
   }
}
