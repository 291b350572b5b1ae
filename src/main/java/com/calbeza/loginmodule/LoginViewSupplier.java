/*
 * Defers one of two calls: id 0 computes a ForgottenLinkView's end point, and any other id resets
 * a LoginView.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class LoginViewSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Downcast per branch; the wrong subclass for the chosen id throws ClassCastException.
    */
   public final ContainerView view;

   public LoginViewSupplier(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return ForgottenLinkView.computeEndPoint((ForgottenLinkView) view);
         default:
            return LoginView.resetView((LoginView) view);
      }
   }
}
