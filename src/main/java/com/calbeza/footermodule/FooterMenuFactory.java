/*
 * Builds one of four view types from the stored Context on every invoke, selected by the index
 * fixed at construction.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ScrollLayoutView;

import kotlin.jvm.functions.Function0;

public final class FooterMenuFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterMenuFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Indexes 0 to 2 pick specific views; anything else, for example 3 or -1, gets a
    // FiscalCodeFooterView from default.
    switch (this.index) {
      case 0:
        {
          return new ComponentView(ctx);
        }
      case 1:
        {
          return new com.calbeza.mainmodule.tabs.mybets.MyBetsTab2(ctx);
        }
      case 2:
        {
          return new ScrollLayoutView(ctx);
        }
      default:
        return new com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.FiscalCodeFooterView(ctx);
    }
  }
}
