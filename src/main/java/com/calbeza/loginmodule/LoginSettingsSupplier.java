/*
 * Supplies the constant 0.0F for id 0 or, for any other id, a new PinRulesManager.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginSettingsSupplier implements Function0 {
   // selects which value invoke() supplies
   public final int id;

   public LoginSettingsSupplier(int i) {
      id = i;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return 0.0F;
         default:
            // A new manager on each invoke, never a shared one.
            return new PinRulesManager();
      }
   }
}
