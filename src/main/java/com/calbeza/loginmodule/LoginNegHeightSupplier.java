/*
 * Supplies a height-derived value from a login view: id 0 returns a BiometricFailedView's banner
 * height, and any other id returns a ForgottenPasscodeView's layout height negated.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class LoginNegHeightSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   public final LayoutView view;

   public LoginNegHeightSupplier(LayoutView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      LayoutView view = this.view;
      switch (id) {
         case 0:
            return BiometricFailedView.computeBannerHeight((BiometricFailedView) view);
         default:
            // Negation turns a height of 200 into -200; view must be a ForgottenPasscodeView or
            // the cast fails.
            return -((ForgottenPasscodeView) view).getLayoutHeight();
      }
   }
}
