package com.calbeza.footermodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.mainmodule.HomeCard;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.openaccountmodule.OpenAccountContainer;

import kotlin.jvm.functions.Function0;

/**
 * Builds a new view from the stored context each time invoke runs, with the index deciding the
 * type.
 */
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
    // Indices 0 to 5 are explicit. Any other value, negatives included, returns a FooterImageItem.
    switch (this.index) {
      case 0:
        {
          int stable = FooterView.FooterAccordion.AccordionButton.$stable;
          return new FooterView.ChevronIndicator(ctx);
        }
      case 1:
        {
          int stable = FooterView2.Panel.$stable;
          return new FooterView2.CrossButton(ctx);
        }
      case 2:
        {
          // Reading Companion initializes LateralSwitcher2 before the ShareView is created.
          LateralSwitcher2.Companion companion = LateralSwitcher2.Companion;
          return new com.calbeza.sharemodule.ShareView(ctx);
        }
      case 3:
        {
          int stable = MainModule.$stable;
          return new HomeCard(ctx);
        }
      case 4:
        {
          int stable = OpenAccountContainer.Header.$stable;
          return new com.calbeza.openaccountmodule.ClearButton(ctx);
        }
      case 5:
        {
          int stable = com.calbeza.sitesearchmodule.SiteSearchView.$stable;
          return new LayoutView(ctx);
        }
      default:
        {
          int stable = com.calbeza.sportsbook.locale.footermodule.FooterTextStyles.StyleFactory.SecondaryFooterView.$stable;
          // The default shares its return type with the FooterSwitcherFactory and
          // FooterWidgetFactory defaults.
          return new FooterView.FooterImageItem(ctx);
        }
    }
  }
}
