/*
 * Supplies one value per id: ids 0 and 3 give the float constants 0.0F and 1.0F, and ids 1, 2 and
 * the default each run a static factory or getter from another module on every call.
 */
package com.calbeza.loginmodule;

import kotlin.jvm.functions.Function0;

public final class LoginConstantSupplierB implements Function0 {
   // selects which value invoke() supplies
   public final int id;

   public LoginConstantSupplierB(int i) {
      id = i;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            return 0.0F;
         case 1:
            // Called fresh on each invoke, so the result reflects whatever getPreferences returns
            // at that moment.
            return com.calbeza.pushnotificationslib.PushNotificationsManager.getPreferences();
         case 2:
            return com.calbeza.quickdepositmodule.QuickDepositView2.getCenteredSmallBoldFormat();
         case 3:
            return 1.0F;
         default:
            // Every id above 3 or below 0 reaches this branch.
            return com.calbeza.sportsbook.locale.footermodule.FooterDefaults.create();
      }
   }
}
