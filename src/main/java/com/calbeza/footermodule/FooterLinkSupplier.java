/*
 * Supplies footer values on demand: invoke switches on the index fixed at construction and returns
 * a format, a registry value, a new container, a constant or Unit. Results are typed as Object, so
 * each caller must cast according to the index it built the supplier with.
 */
package com.calbeza.footermodule;

import com.calbeza.gen6.data.ComponentRegistry;
import com.calbeza.gen6.data.DataHolder;
import com.calbeza.gen6.data.PrivateStreamDataProcessor;
import com.calbeza.gen6.ui.UiState;
import com.calbeza.mainmodule.MainModule;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FooterLinkSupplier implements Function0 {
  public final int index;

  public FooterLinkSupplier(int index) {
    this.index = index;
  }

  @Override
  public Object invoke() {
    // Indexes 1 to 20 map one-to-one onto ComponentRegistry.footerLinkValueN with the same N, so
    // index 7 calls footerLinkValue7. Values are fetched anew on each invoke and are not stored in
    // this class.
    switch (this.index) {
      case 0:
        return FooterView.Companion.getAccordionTitleFormat();
      case 1:
        return ComponentRegistry.footerLinkValue1();
      case 2:
        return ComponentRegistry.footerLinkValue2();
      case 3:
        return ComponentRegistry.footerLinkValue3();
      case 4:
        return ComponentRegistry.footerLinkValue4();
      case 5:
        return ComponentRegistry.footerLinkValue5();
      case 6:
        return ComponentRegistry.footerLinkValue6();
      case 7:
        return ComponentRegistry.footerLinkValue7();
      case 8:
        return ComponentRegistry.footerLinkValue8();
      case 9:
        return ComponentRegistry.footerLinkValue9();
      case 10:
        return ComponentRegistry.footerLinkValue10();
      case 11:
        return ComponentRegistry.footerLinkValue11();
      case 12:
        return ComponentRegistry.footerLinkValue12();
      case 13:
        return ComponentRegistry.footerLinkValue13();
      case 14:
        return ComponentRegistry.footerLinkValue14();
      case 15:
        return ComponentRegistry.footerLinkValue15();
      case 16:
        return ComponentRegistry.footerLinkValue16();
      case 17:
        return ComponentRegistry.footerLinkValue17();
      case 18:
        return ComponentRegistry.footerLinkValue18();
      case 19:
        return ComponentRegistry.footerLinkValue19();
      case 20:
        return ComponentRegistry.footerLinkValue20();
      case 21:
        return PrivateStreamDataProcessor.getLogger2();
      case 22:
        // Each invoke with index 22 constructs a separate DataHolder, so callers never share one
        // through this supplier.
        return new DataHolder();
      case 23:
        return UiState.createDefault();
      case 24:
        return Float.valueOf(0.4f);
      case 25:
        {
          // Returns a new, empty map on each call; LinkedHashMap keeps entries in insertion order.
          return new LinkedHashMap<>();
        }
      case 26:
        // stopNotifications runs each time index 26 is invoked, not once when the supplier is
        // built.
        return MainModule.stopNotifications();
      case 27:
        {
          // Indexes 27 and 28 return equal 0.0 Float values.
          return Float.valueOf(0.0f);
        }
      case 28:
        {
          return Float.valueOf(0.0f);
        }
      // Index 29 and above, and negatives, return Unit.INSTANCE instead of a value.
      default:
        {
          return Unit.INSTANCE;
        }
    }
  }
}
