/*
 * Defers one of two view actions: id 0 calls HomeScoreCell.onScoreTextChanged and any other id
 * calls SortableLateralSwitcher2.runScrollToActiveItem.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ViewSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Held as the common LayoutView type and downcast in each branch, so its runtime class must
    * match the chosen id.
    */
   public final LayoutView view;

   public ViewSupplier(LayoutView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return LateralSwitcherItem4.HomeScoreCell.onScoreTextChanged((LateralSwitcherItem4.HomeScoreCell) view);
         default:
            // A HomeScoreCell passed with a nonzero id fails this cast with ClassCastException.
            return SortableLateralSwitcher2.runScrollToActiveItem((SortableLateralSwitcher2) view);
      }
   }
}
