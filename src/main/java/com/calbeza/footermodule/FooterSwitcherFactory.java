/*
 * Creates one of five view types from the stored Context on each invoke, with the type chosen by
 * the constructor's index.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.StemLabel;
import com.calbeza.gen6.util.ModuleId;

import com.calbeza.gen6.ui.AttributedTextField;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.racingswitcher.SwitcherItemView;

import kotlin.jvm.functions.Function0;

public final class FooterSwitcherFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterSwitcherFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Indexes 0 to 3 choose specific views; 4 and above, or any negative index, fall to default
    // and get a FooterImageItem.
    switch (this.index) {
      case 0:
        {
          StemLabel label = new StemLabel(ctx);
          // Set before returning, so the caller receives a label already tagged with the footer
          // module.
          label.setModuleName(ModuleId.FooterModule);
          return label;
        }
      case 1:
        {
          return new AttributedTextField(ctx);
        }
      case 2:
        {
          return new SwitcherItemView(ctx);
        }
      case 3:
        {
          return new ValidatedScrollView(ctx);
        }
      default:
        {
          return new FooterView.FooterImageItem(ctx);
        }
    }
  }
}
