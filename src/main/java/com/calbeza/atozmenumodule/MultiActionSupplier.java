/*
 * A zero-argument function that holds one untyped object and a mode. On each call it casts the
 * object to the type the mode expects, hands it to one method in another module, and returns that
 * method's result. Modes 0 to 10 each name one target type and helper; every other value treats
 * the object as a FavouritesManager. The object and mode must be paired correctly when built,
 * since a wrong pairing fails only when invoked.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.footermodule.ServerTimeView.ServerTimeLabel;
import com.calbeza.formlib.FormField2;
import com.calbeza.formlib.FormSupport;
import com.calbeza.gen6.data.TopicSubscriptionManager;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.mainmodule.CasinoWebsiteView;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.openaccountmodule.OpenAccountForm;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.sportsbook.SportsbookView;

import app.favourites.FavouritesManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MultiActionSupplier implements Function0 {
    public final int mode;
    /**
     * The receiver for every branch; its runtime class decides which modes are valid for this
     * instance.
     */
    public final Object target;

    public MultiActionSupplier(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        // Each case casts before calling, so a target of the wrong class throws ClassCastException
        // here rather than at construction.
        switch (this.mode) {
            case 0: {
                return AtoZMenu.computeTopOffsetD((AtoZMenu) target);
            }
            case 1: {
                return ServerTimeLabel.refreshTime((ServerTimeLabel) target);
            }
            case 2: {
                int n = FormSupport.fieldCount;
                ((FormField2) target).flag();
                return Unit.INSTANCE;
            }
            case 3: {
                return TopicSubscriptionManager.flushPendingTask2((TopicSubscriptionManager) target);
            }
            case 4: {
                return LoggedInHeaderView2.readQuickDepositYAction((LoggedInHeaderView2) target);
            }
            case 5: {
                return CasinoWebsiteView.refreshWebView((CasinoWebsiteView) target);
            }
            case 6: {
                return SiteSearchCard.getSiteSearchLayout((SiteSearchCard) target);
            }
            case 7: {
                return OpenAccountForm.onEndProcessing((OpenAccountForm) target);
            }
            case 8: {
                return QuickDepositView.closeDepositPanel((QuickDepositView) target);
            }
            case 9: {
                return MeetingRaces.getIndicatorXPublic((MeetingRaces) target);
            }
            case 10: {
                return SportsbookView.hideStartupView((SportsbookView) target);
            }
        }
        // The fallback for any mode outside 0 to 10, including negatives. publishAllFavourites
        // runs on the held object, then Unit is returned.
        FavouritesManager.Companion companion = FavouritesManager.Companion;
        ((FavouritesManager) target).publishAllFavourites();
        return Unit.INSTANCE;
    }
}
