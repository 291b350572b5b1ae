/*
 * Defers one of three view calls by id. Id 0 builds a PinEntryView shake animation, id 1 refreshes
 * a LoginView's state, and any other id reads a PasscodeEntryView's shake offset.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class LoginSupplierRouter implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Stored as ContainerView; each branch downcasts it to the subclass that id needs.
    */
   public final ContainerView view;

   public LoginSupplierRouter(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return PinEntryView.buildShakeAnimationStatic((PinEntryView) view);
         case 1:
            return LoginView.refreshLoginState((LoginView) view);
         default:
            // Any id outside 0 and 1 reaches this branch.
            return PasscodeEntryView.readDotsOffsetShake((PasscodeEntryView) view);
      }
   }
}
