/*
 * Wraps one no-argument action around a single target object, so one class serves call sites in
 * the menu, card stack, footer, form, header and app modules. The selector given at construction
 * picks the branch in invoke. The target must be an instance of the type that branch casts to, or
 * invoke throws ClassCastException. Each branch forwards to a static helper or instance method for
 * the target and returns its result, except selector 2, which refreshes and returns Unit.
 * Selectors 0 to 12 are mapped explicitly, and every other value falls through to the App startup
 * branch.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.calltoactionmodule.CallToActionButton;
import com.calbeza.cardstack.Card;
import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.CurrencyBalanceView;
import com.calbeza.cardstack.RacingCardView;
import com.calbeza.footermodule.FooterView;
import com.calbeza.formlib.FormView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ExpandableContainer;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.openaccountmodule.DateOfBirthInput;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.sportsbook.App;

import kotlin.Unit;

public final class AtoZMenuCallback implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final Object target;

    /**
     * The target comes first and the selector second. Nothing here checks that they match; a
     * mismatch only shows up when invoke casts the target.
     */
    public AtoZMenuCallback(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object target = this.target;
        switch (this.selector) {
            case 0:
                return AtoZMenu.onBackgroundTapped((AtoZMenu) target);
            case 1:
                return AtoZClassificationItem.onTapped((AtoZClassificationItem) target);
            case 2: {
                ((AtoZMenuContainer) target).refresh();
                // refresh gives no result, so Unit is returned as the Function0 result.
                return Unit.INSTANCE;
            }
            case 3:
                return CallToActionButton.onTapped((CallToActionButton) target);
            case 4:
                return CardStack.onCardRemoved((Card) target);
            case 5:
                return CurrencyBalanceView.update((ComponentView) target);
            case 6:
                return RacingCardView.onRefresh((RacingCardView) target);
            case 7: {
                int companion = FooterView.FooterSelectableItem.Companion;
                return ((FooterView.FooterSelectableItem) target).getComponentWidth();
            }
            case 8:
                return FormView.validate((FormView) target);
            case 9:
                return ExpandableContainer.onExpandTapped((ExpandableContainer) target);
            case 10:
                return LoggedInHeaderView2.onBalanceTapped((LoggedInHeaderView2) target);
            case 11:
                return DateOfBirthInput.onDateTapped((DateOfBirthInput) target);
            case 12:
                return TopRacesNavBar.onNavTapped((TopRacesNavBar) target);
            // Any selector outside 0 to 12, including negatives, lands here, so the target must
            // then be an App.
            default:
                return App.onStartup((App) target);
        }
    }
}
