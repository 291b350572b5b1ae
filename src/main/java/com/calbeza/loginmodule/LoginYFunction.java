/*
 * Sets a ForgottenPasscodeView's y position from a Float each time it is invoked.
 */
package com.calbeza.loginmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginYFunction implements Function1 {
   public final ForgottenPasscodeView view;

   public LoginYFunction(ForgottenPasscodeView view) {
      this.view = view;
   }

   @Override
   public final Object invoke(Object o) {
      // A null argument throws NullPointerException when unboxed, before setY runs.
      float floatValue = (Float) o;
      view.setY(floatValue);
      return Unit.INSTANCE;
   }
}
