package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ScrollLayoutView;
import com.calbeza.mainmodule.MainModule;

import kotlin.jvm.functions.Function0;

/**
 * Each invoke creates a menu view from the stored context, with the index deciding the type.
 */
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
    // Indices 0 to 2 construct views directly. Any other value delegates to
    // FiscalCodeFooterView.create with the stored context.
    switch (this.index) {
      case 0:
        {
          int stable = LocalizedTextView.Item.$stable;
          return new ComponentView(ctx);
        }
      case 1:
        {
          int stable = MainModule.$stable;
          return new com.calbeza.mainmodule.tabs.mybets.MyBetsTab2(ctx);
        }
      case 2:
        {
          // Reading Companion initializes RacingNavBar before the ScrollLayoutView is built.
          com.calbeza.racingnavbar.RacingNavBar.Companion companion = com.calbeza.racingnavbar.RacingNavBar.Companion;
          return new ScrollLayoutView(ctx);
        }
      default:
        return com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.FiscalCodeFooterView.create(ctx);
    }
  }
}
