/*
 * Defers one of two calls: id 0 builds a reset animation for a PinEntryView, and any other id
 * returns a ForgottenPasscodeView's animation target.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class LoginSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Must be a PinEntryView for id 0 and a ForgottenPasscodeView otherwise, or the cast throws.
    */
   public final ContainerView view;

   public LoginSupplier(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return PinEntryView.createResetAnimation((PinEntryView) view);
         default:
            return ForgottenPasscodeView.getAnimationTarget((ForgottenPasscodeView) view);
      }
   }
}
