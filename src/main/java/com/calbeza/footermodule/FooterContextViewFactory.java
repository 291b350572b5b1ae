/*
 * Creates one of five view types from the stored Context each time invoke runs, with the type
 * picked by the index fixed in the constructor.
 */
package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.SingleLineTextView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.quickdepositmodule.WinLossBalanceView;

import kotlin.jvm.functions.Function0;

// Context view factories
public final class FooterContextViewFactory implements Function0 {
  public final int index;
  public final Context context;

  public FooterContextViewFactory(Context context, int index) {
    this.index = index;
    this.context = context;
  }

  @Override
  public Object invoke() {
    Context ctx = this.context;
    // Only 0 through 3 select specific views; any other index, such as 4 or -2, reaches default
    // and returns a WinLossBalanceView, so out-of-range indexes still produce a view.
    switch (this.index) {
      case 0:
        {
          return new BitmapImageView(ctx);
        }
      case 1:
        {
          return new ComponentView(ctx);
        }
      case 2:
        {
          return new SingleLineTextView(ctx);
        }
      case 3:
        {
          return new ValidatedScrollView(ctx);
        }
      default:
        {
          return new WinLossBalanceView(ctx);
        }
    }
  }
}
