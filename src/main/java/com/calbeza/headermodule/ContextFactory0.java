package com.calbeza.headermodule;

import android.content.Context;

import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.membersmenumodule.ListItemGamingWidget;
import com.calbeza.openaccountmodule.OpenAccountPage;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.sportsbook.locale.footermodule.LinkFooterView;

import kotlin.jvm.functions.Function0;

/**
 * Each call builds a new object from the captured Context, with i choosing which kind.
 */
public final class ContextFactory0 implements Function0 {

    public final int i;
    public final Context x;

    public ContextFactory0(Context context, int i) {
        this.i = i;
        this.x = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.x;
        switch (i) {
            case 0:
                HeaderContainer.Companion companion = HeaderContainer.Companion;

                return new HeaderView(context);
            case 1:
                return ListItemGamingWidget.createRepository(context);
            case 2:
                int pageStable = OpenAccountPage.$stable;

                return new LayoutView(context);
            case 3:
                int topRaceStable = TopRacesNavBar.TopRace.$stable;

                return new AutosizeTextView(context);
        }

        // Any i outside 0 to 3 builds the footer header text.
        return LinkFooterView.Header.Factory.createHeaderText(context);
    }


}
