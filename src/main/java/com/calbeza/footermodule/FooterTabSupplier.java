/*
 * Supplies footer tab values by index: invoke switches on the index fixed at construction and
 * returns a link format, a ComponentRegistry value or a default built by another module. Results
 * are Objects that callers must cast to the type their index produces.
 */
package com.calbeza.footermodule;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.loginmodule.LoginTextStyles;
import com.calbeza.quickdepositmodule.QuickDepositView2;

import kotlin.jvm.functions.Function0;

public final class FooterTabSupplier implements Function0 {
  public final int index;

  public FooterTabSupplier(int index) {
    this.index = index;
  }

  @Override
  public Object invoke() {
    // Indexes 1 to 21 map onto ComponentRegistry.footerTabValueN with the same N, so index 3 calls
    // footerTabValue3.
    switch (this.index) {
      case 0:
        return FooterView.Companion.getLinkFormat();
      case 1:
        return ComponentRegistry.footerTabValue1();
      case 2:
        return ComponentRegistry.footerTabValue2();
      case 3:
        return ComponentRegistry.footerTabValue3();
      case 4:
        return ComponentRegistry.footerTabValue4();
      case 5:
        return ComponentRegistry.footerTabValue5();
      case 6:
        return ComponentRegistry.footerTabValue6();
      case 7:
        return ComponentRegistry.footerTabValue7();
      case 8:
        return ComponentRegistry.footerTabValue8();
      case 9:
        return ComponentRegistry.footerTabValue9();
      case 10:
        return ComponentRegistry.footerTabValue10();
      case 11:
        return ComponentRegistry.footerTabValue11();
      case 12:
        return ComponentRegistry.footerTabValue12();
      case 13:
        return ComponentRegistry.footerTabValue13();
      case 14:
        return ComponentRegistry.footerTabValue14();
      case 15:
        return ComponentRegistry.footerTabValue15();
      case 16:
        return ComponentRegistry.footerTabValue16();
      case 17:
        return ComponentRegistry.footerTabValue17();
      case 18:
        return ComponentRegistry.footerTabValue18();
      case 19:
        return ComponentRegistry.footerTabValue19();
      case 20:
        return ComponentRegistry.footerTabValue20();
      case 21:
        return ComponentRegistry.footerTabValue21();
      case 22:
        // Indexes 22 to 24 each call a createDefault factory from a different module, once per
        // invoke.
        return LateralSwitcher2.createDefault();
      case 23:
        return LoginTextStyles.createDefault();
      case 24:
        return QuickDepositView2.createDefault();
      // Index 25 and above, and any negative index, return the result of
      // FooterTextStyles.StyleFactory.getNaturalWrapStyle.
      default:
        return com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.getNaturalWrapStyle();
    }
  }
}
