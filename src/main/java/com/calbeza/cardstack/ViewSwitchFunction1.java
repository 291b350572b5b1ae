/*
 * Dispatches a single argument to one of seventeen handlers on one captured view, keyed by the
 * index given at construction. The argument is one of these: viewport metrics for layout cases, a
 * boxed Float for offset and animation cases, a TapEvent for taps, a FormEvent for form fields, or
 * a String for search text. The index and the view's type must agree, because each case casts view
 * to the class its handler expects. A mismatch throws ClassCastException when invoked, not at
 * construction.
 */
package com.calbeza.cardstack;

import com.calbeza.atozmenumodule.AtoZMenu;
import com.calbeza.formlib.FormEvent;
import com.calbeza.formlib.FormView;
import com.calbeza.gen6.ui.AnimatedView;
import com.calbeza.gen6.ui.BaseView;
import com.calbeza.gen6.ui.TapEvent;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.HeaderSearchBar;
import com.calbeza.mainmodule.MainModuleLayout;
import com.calbeza.mainmodule.MainPage;
import com.calbeza.membersmenumodule.MembersMenuHeader;
import com.calbeza.membersmenumodule.MembersMenuPanel;
import com.calbeza.openaccountmodule.OpenAccountButton;
import com.calbeza.openaccountmodule.OpenAccountFormView;
import com.calbeza.openaccountmodule.OpenAccountLink;
import com.calbeza.racingnavbar.RacingNavBar;
import com.calbeza.racingnavbar.RacingNavBarItem;
import com.calbeza.racingswitcher.RacingSwitcher;
import com.calbeza.racingswitcher.RacingSwitcherTab;
import com.calbeza.sportsbook.locale.footermodule.FooterMenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewSwitchFunction1 implements Function1 {
    public final int index;
    public final BaseView view;

    public ViewSwitchFunction1(BaseView baseView, int i) {
        this.index = i;
        this.view = baseView;
    }

    @Override
    public final Object invoke(Object p0) {
        // The field is read once into a local, and every case casts that same reference.
        BaseView view = this.view;
        switch (this.index) {
            case 0:
                return HorseRacePopupCard.applyMetrics((HorseRacePopupCard) view, (ViewportMetrics) p0);
            case 1:
                return FormView.onFieldEvent((FormView) view, (FormEvent) p0);
            case 2:
                {
                    // Float cases unbox the argument, so a null value throws NullPointerException.
                    float floatValue = (Float) p0;
                    return AnimatedView.onAnimationUpdate((AnimatedView) view, floatValue);
                }
            case 3:
                return HeaderSearchBar.onTextChanged((HeaderSearchBar) view, (String) p0);
            case 4:
                return MainPage.applyMetrics((MainPage) view, (ViewportMetrics) p0);
            case 5:
                // Case 5 casts the view to AtoZMenu but sends it through MainModuleLayout rather
                // than a method on AtoZMenu.
                return MainModuleLayout.layoutAtoZMenu((AtoZMenu) view, (ViewportMetrics) p0);
            case 6:
                {
                    float floatValue = (Float) p0;
                    int layoutId = MembersMenuPanel.layoutId;
                    ((MembersMenuPanel) view).setY(floatValue);
                    return Unit.INSTANCE;
                }
            case 7:
                return MembersMenuHeader.applyMetrics((MembersMenuHeader) view, (ViewportMetrics) p0);
            case 8:
                return OpenAccountButton.onTap((OpenAccountButton) view, (TapEvent) p0);
            case 9:
                return OpenAccountFormView.applyMetrics((OpenAccountFormView) view, (ViewportMetrics) p0);
            case 10:
                return OpenAccountLink.onTap((OpenAccountLink) view, (TapEvent) p0);
            case 11:
                {
                    float floatValue = (Float) p0;
                    // Cases 11, 12 and 14 share one shape: a float offset applied to a racing nav
                    // or switcher view.
                    return RacingNavBarItem.applyOffset((RacingNavBarItem) view, floatValue);
                }
            case 12:
                {
                    float floatValue = (Float) p0;
                    return RacingNavBar.applyOffset((RacingNavBar) view, floatValue);
                }
            case 13:
                return RacingSwitcherTab.applyMetrics((RacingSwitcherTab) view, (ViewportMetrics) p0);
            case 14:
                {
                    float floatValue = (Float) p0;
                    return RacingSwitcher.applyOffset((RacingSwitcher) view, floatValue);
                }
            case 15:
                // RacingSwitcher.Item is a nested type, separate from the RacingSwitcher cast in
                // case 14.
                return RacingSwitcher.Item.applyMetrics((RacingSwitcher.Item) view, (ViewportMetrics) p0);
            default:
                // Index 16 and any value outside 0 to 15, including negatives, land here and need
                // a FooterMenu.Section.LinkView.
                return FooterMenu.Section.LinkView.onTap((FooterMenu.Section.LinkView) view, (TapEvent) p0);
        }
    }
}
