package com.calbeza.footermodule;

import android.content.Context;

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
    // Only index 0 builds a LocalizedTextChild. Every other value, negatives included, goes to
    // createSimpleView.
    if (this.index != 0) {
      return FooterView.FooterAccordion.AccordionContainer.createSimpleView(ctx);
    }
    // Reading Companion initializes LocalizedTextView before the child view is built.
    LocalizedTextView.Companion companion = LocalizedTextView.Companion;
    return new LocalizedTextView.LocalizedTextChild(ctx);
  }
}
