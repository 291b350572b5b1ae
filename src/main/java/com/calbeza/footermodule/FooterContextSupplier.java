/*
 * Builds one of three footer views from the stored Context, chosen by the index fixed at
 * construction; each invoke creates a new view.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class FooterContextSupplier implements Function0 {
  public final int index;
  public final Context context;

  public FooterContextSupplier(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Any index other than 0 or 1, for example 2 or -1, falls to default and yields a LayoutView.
    switch (this.index) {
      case 0:
        return new FooterView.FooterAccordion.AccordionButton(ctx);
      case 1:
        {
          return new FooterView2.HeaderTextView(ctx);
        }
      default:
        {
          return new LayoutView(ctx);
        }
    }
  }
}
