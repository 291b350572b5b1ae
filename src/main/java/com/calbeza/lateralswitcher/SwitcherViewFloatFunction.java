/*
 * Dispatches one argument to a LateralSwitcher2 handler by id. Id 0 expects a Tap for
 * onToggleTapped, and any other id expects a Float for setNavigationAlpha.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class SwitcherViewFloatFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LateralSwitcher2 switcher;

   public SwitcherViewFloatFunction(LateralSwitcher2 switcher, int i) {
      id = i;
      this.switcher = switcher;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            // A non-Tap argument here throws ClassCastException, so callers must match the
            // argument type to the id they chose.
            return LateralSwitcher2.onToggleTapped(switcher, (Tap) o);
         default:
            {
               // Unboxed only on this path; null throws NullPointerException.
               float floatValue = (Float) o;
               return LateralSwitcher2.setNavigationAlpha(switcher, floatValue);
            }
      }
   }
}
