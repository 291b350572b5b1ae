/*
 * Builds a new view from the stored Context on each invoke, choosing among seven types by the
 * index given at construction.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.mainmodule.HomeCard;

import kotlin.jvm.functions.Function0;

public final class FooterContextTabFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterContextTabFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Indexes 0 to 5 each map to one view type; index 6 and above, and any negative index, fall
    // through to default and produce a FooterImageItem.
    switch (this.index) {
      case 0:
        {
          return new FooterView.ChevronIndicator(ctx);
        }
      case 1:
        {
          return new FooterView2.CrossButton(ctx);
        }
      case 2:
        {
          return new com.calbeza.sharemodule.ShareView(ctx);
        }
      case 3:
        {
          return new HomeCard(ctx);
        }
      case 4:
        {
          return new com.calbeza.openaccountmodule.ClearButton(ctx);
        }
      case 5:
        {
          return new LayoutView(ctx);
        }
      default:
        {
          return new FooterView.FooterImageItem(ctx);
        }
    }
  }
}
