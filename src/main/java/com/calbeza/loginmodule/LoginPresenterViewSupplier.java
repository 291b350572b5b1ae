/*
 * Defers one of two calls: id 0 shrinks a BiometricIcons view's width by its default and returns
 * the result, and any other id starts a LoginFlow.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class LoginPresenterViewSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Held as ContainerView; its concrete class must be BiometricIcons for id 0 and LoginFlow
    * otherwise.
    */
   public final ContainerView view;

   public LoginPresenterViewSupplier(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return BiometricLoginButton.BiometricIcons.shrinkWidthByDefault((BiometricLoginButton.BiometricIcons) view);
         default:
            return LoginFlow.startFlow((LoginFlow) view);
      }
   }
}
