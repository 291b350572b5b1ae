/*
 * Defers one of two view computations on demand: id 0 asks a ContinueButton for its end point, and
 * any other id reads a PasscodeEntryView's right dots offset.
 */
package com.calbeza.loginmodule;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class LoginPresenterSupplier implements Function0 {
   // selects which callback invoke() forwards to
   public final int id;
   /**
    * Downcast to ContinueButton or PasscodeEntryView depending on id, so the wrong subclass throws
    * ClassCastException.
    */
   public final ContainerView view;

   public LoginPresenterSupplier(ContainerView view, int i) {
      id = i;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return ContinueButton.createEndPointInvoke((ContinueButton) view);
         default:
            return PasscodeEntryView.readDotsOffsetRight((PasscodeEntryView) view);
      }
   }
}
