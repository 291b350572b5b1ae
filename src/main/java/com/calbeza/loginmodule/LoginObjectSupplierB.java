/*
 * Defers one of two calls: id 0 reads a PinEntryView's dots position for a retry, and any other id
 * clears a BiometricLoginManager's busy flag.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginObjectSupplierB implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Its runtime type must be PinEntryView for id 0 and BiometricLoginManager otherwise, or invoke
    * throws ClassCastException.
    */
   public final Object target;

   public LoginObjectSupplierB(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return PinEntryView.readDotsXForRetry((PinEntryView) target);
         default:
            return BiometricLoginManager.clearBusyFlag((BiometricLoginManager) target);
      }
   }
}
