/*
 * Builds one of two label views from the stored Context, picked by the index fixed at
 * construction.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.StemLabel;
import com.calbeza.gen6.util.ModuleId;

import kotlin.jvm.functions.Function0;

// Simple view factories
public final class FooterSimpleFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterSimpleFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Only index 0 yields a LocalizedTextChild; every other value, negatives included, gets a
    // StemLabel tagged with ModuleId.FooterModule before it is returned.
    if (this.index != 0) {
      StemLabel label = new StemLabel(ctx);
      label.setModuleName(ModuleId.FooterModule);
      return label;
    }
    return new FooterSelectableItem.LocalizedTextChild(ctx);
  }
}
