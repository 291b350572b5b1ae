/*
 * Wraps one of three zero-argument actions as a Kotlin Function0 so it can be passed where a
 * lambda is expected. The id picks the action, and the untyped target is cast to whatever that
 * action needs.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ContextSupplier2 implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   public final Object target;

   public ContextSupplier2(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      Object target = this.target;
      switch (id) {
         case 0:
            return DualLabelSwitcher.updateWidthCallback((DualLabelSwitcher) target);
         case 1:
            return new LayoutView((Context) target);
         default:
            // Any id other than 0 or 1 lands here, so target must then be a LateralSwitcher2 or
            // the cast throws ClassCastException.
            return LateralSwitcher2.collapseMenu((LateralSwitcher2) target);
      }
   }
}
