/*
 * Dispatches one argument to one of three login-screen actions. Id 0 passes a Tap to the keypad
 * handler, id 1 passes a byte array to LoginManager2, and any other id moves a
 * ForgottenPasscodeView vertically.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginBindFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final Object target;

   public LoginBindFunction(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke(Object o) {
      Object target = this.target;
      switch (id) {
         case 0:
            // The target is cast to PinEntryView even though the static method lives on
            // PasscodeSetupView.
            return PasscodeSetupView.keypadNextLambda((PinEntryView) target, (Tap) o);
         case 1:
            // The byte[] cast passes null through, so a null array reaches forwardRedirectBytes
            // unchanged.
            return LoginManager2.forwardRedirectBytes((LoginManager2) target, (byte[]) o);
         default:
            {
               float floatValue = (Float) o;
               ((ForgottenPasscodeView) target).setY(floatValue);
               // Returns Unit.INSTANCE because the view call itself yields nothing and a Kotlin
               // Function1 returning Unit must return that object.
               return Unit.INSTANCE;
            }
      }
   }
}
