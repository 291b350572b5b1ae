/*
 * Routes one argument to a handler on one of three different view subclasses. Ids 0 and 1 unbox a
 * Float for LateralSwitcherItem4 or LateralScoreItem, and any other id passes a Tap to
 * InplayLateralSwitcher.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewSwitchFunction2 implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Stored as LayoutView and downcast per branch, so its concrete class must match the id chosen
    * at construction.
    */
   public final LayoutView view;

   public ViewSwitchFunction2(LayoutView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               float floatValue = (Float) o;
               // Both the view cast and the Float unboxing must succeed, or invoke throws before
               // applyCenterAlphaHandler runs.
               return LateralSwitcherItem4.applyCenterAlphaHandler((LateralSwitcherItem4) view, floatValue);
            }
         case 1:
            {
               float floatValue = (Float) o;
               return LateralScoreItem.forwardDetailsAlphaStep((LateralScoreItem) view, floatValue);
            }
         default:
            // The view must be an InplayLateralSwitcher and the argument a Tap for every id except
            // 0 and 1.
            return InplayLateralSwitcher.onCrossTapped((InplayLateralSwitcher) view, (Tap) o);
      }
   }
}
