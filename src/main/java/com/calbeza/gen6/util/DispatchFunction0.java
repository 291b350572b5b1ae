/*
 * Packs several zero-argument callbacks into one Function0 class. The constructor stores a target
 * object and a selector i. invoke casts the target to the type that case i expects, then either
 * calls a static helper with it or acts on it directly. The pair is fixed at construction, so one
 * instance always runs the same branch.
 */
package com.calbeza.gen6.util;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.LateralSwitcherItem4;
import com.calbeza.lateralswitcher.SortableLateralSwitcher;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.optimovemodule.OptimoveMessageHandler;
import com.calbeza.optimovemodule.OptimoveModule;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.racingnavbar.RacesNavBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatchFunction0 implements Function0 {

    /**
     * Selects the branch in invoke. Values 0 to 6 have their own case, and any other value falls
     * through to the RacesNavBar call after the switch.
     */
    public final int i;
    public final Object x;

    public DispatchFunction0(Object obj, int i) {
        this.i = i;
        this.x = obj;
    }

    @Override
    public final Object invoke() {
        Object x = this.x;
        // Each cast throws ClassCastException if x is not the type that branch expects. Any i
        // outside 0–6, negatives included, casts x to RacesNavBar.
        switch (i) {
            case 0:
                TopicStem topicStem = (TopicStem) x;

                topicStem.remove();

                // Unit is returned because Function0 must yield an object even when the work is a
                // side effect.
                return Unit.INSTANCE;
            case 1:
                LoggedInHeaderView2 loggedInHeaderView2 = (LoggedInHeaderView2) x;

                return LoggedInHeaderView2.getQuickDepositYAction(loggedInHeaderView2);
            case 2:
                return LateralSwitcherItem4.centerScoreVerticallyHandler((LayoutView) x);
            case 3:
                SortableLateralSwitcher sortableLateralSwitcher = (SortableLateralSwitcher) x;

                return SortableLateralSwitcher.scrollToActiveItemCallback(sortableLateralSwitcher);
            case 4:
                SiteSearchCard siteSearchCard = (SiteSearchCard) x;

                return SiteSearchCard.dismissWebViewCallback(siteSearchCard);
            case 5:
                OptimoveModule optimoveModule = (OptimoveModule) x;

                OptimoveModule.Companion companion = OptimoveModule.Companion;

                // A new handler wrapping the module is built on every call.
                return new OptimoveMessageHandler(optimoveModule);
            case 6:
                QuickDepositView3 quickDepositView3 = (QuickDepositView3) x;

                return QuickDepositView3.refreshView(quickDepositView3);
        }

        // Invoke readScrollOffsetAction function
        return RacesNavBar.readScrollOffsetAction((RacesNavBar) x);
    }


}
