/*
 * Defers one of three login actions with no argument. Id 0 counts a failure on a PinEntryView, id
 * 1 starts setup on a BiometricLoginManager, and any other id fetches a ForgottenPasscodeView's
 * animation target.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginObjectSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Untyped so the three ids can share one class; its runtime type must match the chosen id.
    */
   public final Object target;

   public LoginObjectSupplier(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return PinEntryView.countFailureStatic((PinEntryView) target);
         case 1:
            return BiometricLoginManager.beginSetupAction((BiometricLoginManager) target);
         default:
            // Reached by every id except 0 and 1.
            return ForgottenPasscodeView.getAnimationTarget((ForgottenPasscodeView) target);
      }
   }
}
