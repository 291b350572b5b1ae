/*
 * Defers one of two view-building calls that each need a view plus an extra argument. Both are
 * captured at construction, and the id decides which types the casts expect.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ViewContextSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LayoutView view;
   /**
    * Its runtime type must match the id: a StemTitleLabel for id 0 and a Context otherwise.
    */
   public final Object argument;

   public ViewContextSupplier(int i, LayoutView view, Object argument) {
      id = i;
      this.view = view;
      this.argument = argument;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            // The view is passed uncast, while the argument must be a StemTitleLabel.
            return LateralScoreItem.StemTitleLabel.forwardLabelLayout(view, (LateralScoreItem.StemTitleLabel) argument);
         default:
            // The default branch also downcasts view, so it must be a LateralSwitcherIconView or
            // invoke throws ClassCastException.
            return LateralSwitcherIconView.createIcon((LateralSwitcherIconView) view, (Context) argument);
      }
   }
}
