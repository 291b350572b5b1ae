/*
 * Supplies the negated layout height of a ForgottenPasscodeView each time it is invoked.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginNegHeightFunction implements Function0 {
   public final ForgottenPasscodeView view;

   public LoginNegHeightFunction(ForgottenPasscodeView view) {
      this.view = view;
   }

   @Override
   public final Object invoke() {
      // Read at call time, so a height of 120 yields -120.
      return -view.getLayoutHeight();
   }
}
