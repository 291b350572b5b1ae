/*
 * Routes one argument to one of two login views: id 0 unboxes a Float for a PinEntryView's dots x
 * position, and any other id passes a ViewportMetrics to a LogoutModal.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class LoginViewFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final ContainerView view;

   public LoginViewFunction(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               // Unboxing is limited to this branch, so the default path can take a
               // ViewportMetrics.
               float floatValue = (Float) o;
               return PinEntryView.applyDotsXStatic((PinEntryView) view, floatValue);
            }
         default:
            // The view must be a LogoutModal and the argument a ViewportMetrics, or invoke throws
            // ClassCastException.
            return LogoutModal.onViewportChanged((LogoutModal) view, (ViewportMetrics) o);
      }
   }
}
