/*
 * Routes one argument to one of three login targets by id. Id 0 hands a byte array to
 * PinSetupRequester, id 1 sets a LoginView's y position from a Float, and any other id passes a
 * ViewportMetrics to a ThirdLogoutModal.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoginBytesFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   public final Object target;

   public LoginBytesFunction(Object target, int i) {
      id = i;
      this.target = target;
   }

   @Override
   public final Object invoke(Object o) {
      Object target = this.target;
      switch (id) {
         case 0:
            return PinSetupRequester.handleBytes((PinSetupRequester) target, (byte[]) o);
         case 1:
            {
               // Unboxed only in this branch; a null argument throws NullPointerException before
               // setY.
               float floatValue = (Float) o;
               ((LoginView) target).setY(floatValue);
               // Unit.INSTANCE stands in for the void result of setY, so Kotlin callers get the
               // value they expect.
               return Unit.INSTANCE;
            }
         default:
            // Both casts must match, a ThirdLogoutModal target and a ViewportMetrics argument, or
            // invoke throws ClassCastException.
            return LogoutModal.ThirdLogoutModal.handleTap((LogoutModal.ThirdLogoutModal) target, (ViewportMetrics) o);
      }
   }
}
