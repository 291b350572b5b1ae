/*
 * Supplies the constant 6.0F, boxed as a Float.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginSixSupplier implements Function0 {
   @Override
   public final Object invoke() {
      return 6.0F;
   }
}
