/*
 * Supplies a fixed value chosen by id, either a float constant or a text style built on each call.
 * Ids 0, 4 and 6 and any unlisted id all yield 0.0F, id 3 yields 1.0F, and id 5 yields 0.4F.
 */
package com.calbeza.loginmodule;

import com.calbeza.mainmodule.TextStyles;
import com.calbeza.membersmenumodule.OfferView2;

import kotlin.jvm.functions.Function0;

public final class LoginConstantSupplier implements Function0 {
   // selects which value invoke() supplies
   public final int id;

   public LoginConstantSupplier(int i) {
      id = i;
   }

   @Override
   public final Object invoke() {
      switch (id) {
         case 0:
            // Returning a float literal from an Object method autoboxes it to Float.
            return 0.0F;
         case 1:
            // Runs the builder at each invoke; this class caches nothing.
            return TextStyles.buildSmallBoldCenter();
         case 2:
            return OfferView2.getDefaultTextStyle();
         case 3:
            return 1.0F;
         case 4:
            return 0.0F;
         case 5:
            return 0.4F;
         case 6:
            return 0.0F;
         default:
            // Unlisted ids such as 7 or -1 fall through to 0.0F rather than failing.
            return 0.0F;
      }
   }
}
