package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;

import kotlin.jvm.functions.Function0;

/**
 * Builds a new view from the stored context on each invoke, with the index deciding the type.
 */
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
    // Indices 0 to 2 are explicit. Any other value, negatives included, yields a FooterImageItem.
    switch (this.index) {
      case 0:
        {
          int stable = FooterView.FooterAccordion.$stable;
          return new FooterView.FooterAccordion.AccordionButton(ctx);
        }
      case 1:
        {
          // Reading Companion initializes FooterView2 first, while the returned view is a
          // ValidatedScrollView.
          FooterView2.Companion companion = FooterView2.Companion;
          return new ValidatedScrollView(ctx);
        }
      case 2:
        {
          int stable = OpenAccountUsernameField.$stable;
          return new AutosizeTextView(ctx);
        }
      default:
        {
          int stable = com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.PrimaryFooterView.$stable;
          return new FooterView.FooterImageItem(ctx);
        }
    }
  }
}
