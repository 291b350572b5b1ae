/*
 * Serves as a Function0 view factory over a single Context, with kind, set once in the
 * constructor, choosing among eight outcomes. Kinds 0 to 6 each construct a new view with that
 * Context. Any other kind, including negatives, defers to the fiscal-code footer style factory.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.SimpleView;
import com.calbeza.gen6.ui.ScrollLayoutView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.gen6.ui.AutosizeTextView;
import com.calbeza.mainmodule.CasinoWebsiteView;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.membersmenumodule.MembersMenuView4;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.racingnavbar.RacesNavBar;
import com.calbeza.racingswitcher.RacingSwitcherView3;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import kotlin.jvm.functions.Function0;

public final class ContextFactorySwitch implements Function0 {
    public final int kind;
    /**
     * Held for the life of this object and passed to each constructor; it is not checked for null
     * here.
     */
    public final Context context;

    public ContextFactorySwitch(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (kind) {
            case 0:
                int maxItems = AtoZMenuView3.MAX_ITEMS;
                // Kinds 0 and 5 both produce a LayoutView. They differ only in which static field
                // is read before construction.
                return new LayoutView(context);
            case 1:
                int stableVersion = AtoZMenuView2.STABLE_VERSION;
                return new SimpleView(context);
            case 2:
                int defaultIndex = MainModule.DEFAULT_INDEX;
                return new CasinoWebsiteView(context);
            case 3:
                int edgeInset = MembersMenuView4.edgeInset;
                return new ValidatedScrollView(context);
            case 4:
                MeetingRaces.Companion companion = MeetingRaces.Companion;
                return new ScrollLayoutView(context);
            case 5:
                RacesNavBar.Companion textFormats = RacesNavBar.textFormats;
                return new LayoutView(context);
            case 6:
                int maxLines = RacingSwitcherView3.RaceItemView.maxLines;
                return new AutosizeTextView(context);
            default:
                // Reached for every kind outside 0 to 6, for example 7 or -1.
                return FooterTextStyles.StyleFactory.FiscalCodeFooterView.createNumeroDiContoText(context);
        }
    }
}
