/*
 * Returns footer values lazily by index: invoke switches on the index set in the constructor and
 * yields a format, a ComponentRegistry value, a new object, or the result of a module call. The
 * return type is Object, so callers cast according to the index they supplied.
 */
package com.calbeza.footermodule;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.SportsConfiguration;
import com.calbeza.gen6.util.ServerClock;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class FooterProvider implements Function0 {
  public final int index;

  public FooterProvider(int index) {
    this.index = index;
  }

  @Override
  public Object invoke() {
    // Indexes 1 through 20 call ComponentRegistry.footerProviderValueN with the matching N, so
    // index 12 calls footerProviderValue12, and the value is re-read on every invoke.
    switch (this.index) {
      case 0:
        return FooterView.Companion.getStatementFormat();
      case 1:
        return ComponentRegistry.footerProviderValue1();
      case 2:
        return ComponentRegistry.footerProviderValue2();
      case 3:
        return ComponentRegistry.footerProviderValue3();
      case 4:
        return ComponentRegistry.footerProviderValue4();
      case 5:
        return ComponentRegistry.footerProviderValue5();
      case 6:
        return ComponentRegistry.footerProviderValue6();
      case 7:
        return ComponentRegistry.footerProviderValue7();
      case 8:
        return ComponentRegistry.footerProviderValue8();
      case 9:
        return ComponentRegistry.footerProviderValue9();
      case 10:
        return ComponentRegistry.footerProviderValue10();
      case 11:
        return ComponentRegistry.footerProviderValue11();
      case 12:
        return ComponentRegistry.footerProviderValue12();
      case 13:
        return ComponentRegistry.footerProviderValue13();
      case 14:
        return ComponentRegistry.footerProviderValue14();
      case 15:
        return ComponentRegistry.footerProviderValue15();
      case 16:
        return ComponentRegistry.footerProviderValue16();
      case 17:
        return ComponentRegistry.footerProviderValue17();
      case 18:
        return ComponentRegistry.footerProviderValue18();
      case 19:
        return ComponentRegistry.footerProviderValue19();
      case 20:
        return ComponentRegistry.footerProviderValue20();
      case 21:
        {
          // Indexes 21 to 23 each construct a new instance per invoke, so repeated calls never
          // return the same ServerClock, SportsConfiguration or list.
          return new ServerClock();
        }
      case 22:
        return new SportsConfiguration();
      case 23:
        {
          return new ArrayList<>();
        }
      case 24:
        // pauseDisplay is called every time index 24 is invoked, so any effect it has repeats with
        // each call.
        return com.calbeza.optimovemodule.OptimoveModule.pauseDisplay();
      case 25:
        return com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.getLinkHeaderStyle();
      // Index 26 and above, and negatives, build a new GooglePayWallet.
      default:
        {
          return new wallet.GooglePayWallet();
        }
    }
  }
}
