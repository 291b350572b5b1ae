/*
 * Supplies either the constant -6.0F for id 0 or, for any other id, a new PinSetupRequester.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginFactorySupplier implements Function0 {
   // selects which value invoke() supplies
   public final int id;

   public LoginFactorySupplier(int i) {
      id = i;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return -6.0F;
         default:
            // A fresh instance on every invoke; successive calls never share one.
            return new PinSetupRequester();
      }
   }
}
