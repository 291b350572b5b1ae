/*
 * Routes one argument to one of two login controls: id 0 passes a Tap to a NextButton, and any
 * other id unboxes a Float to offset a PasscodeEntryView's dots.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class LoginRouterFunction implements Function1 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Downcast per branch, so it must be a NextButton for id 0 and a PasscodeEntryView otherwise.
    */
   public final ContainerView view;

   public LoginRouterFunction(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke(Object o) {
      switch (id) {
         case 0:
            return NextButton.onTapInvoke((NextButton) view, (Tap) o);
         default:
            {
               // Only this branch unboxes; a null argument throws NullPointerException.
               float floatValue = (Float) o;
               return PasscodeEntryView.setDotsOffset((PasscodeEntryView) view, floatValue);
            }
      }
   }
}
