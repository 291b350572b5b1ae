/*
 * Builds one of four footer widgets from the stored Context whenever invoke runs, chosen by the
 * index fixed at construction.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.ValidatedScrollView;

import kotlin.jvm.functions.Function0;

public final class FooterWidgetFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterWidgetFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Indexes 0 to 2 map to specific widgets; 3 and beyond, or any negative index, default to a
    // FooterImageItem.
    switch (this.index) {
      case 0:
        {
          return new FooterView.FooterAccordion.AccordionButton(ctx);
        }
      case 1:
        {
          return new ValidatedScrollView(ctx);
        }
      case 2:
        {
          return new AutosizeTextView(ctx);
        }
      default:
        {
          return new FooterView.FooterImageItem(ctx);
        }
    }
  }
}
