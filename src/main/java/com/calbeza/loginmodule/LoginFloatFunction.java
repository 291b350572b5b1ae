/*
 * Routes one argument to a PIN view or a PIN setup requester. Id 0 unboxes a Float for
 * restoreDotsXStatic, and any other id passes a BiometricSetupResponse to handleResponse.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function1;

public final class LoginFloatFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final Object target;

   public LoginFloatFunction(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            {
               float floatValue = (Float) o;
               // Both the target cast to PinEntryView and the unboxing must succeed, or invoke
               // throws first.
               return PinEntryView.restoreDotsXStatic((PinEntryView) target, floatValue);
            }
         default:
            // The response cast lets null through, so a null response reaches handleResponse.
            return PinSetupRequester.handleResponse((PinSetupRequester) target, (BiometricSetupResponse) o);
      }
   }
}
