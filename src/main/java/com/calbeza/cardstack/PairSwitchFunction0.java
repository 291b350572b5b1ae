/*
 * Defers seven unrelated two-value actions behind one Function0. They are: adding a card entry,
 * applying a gradient, reporting stack state to the host, attaching a stack to the promos page,
 * handing a callback to the my-bets tab, running a step after a callback, and binding a header
 * button. The index picks the action and the matching casts of first and second.
 */
package com.calbeza.cardstack;

import com.calbeza.headermodule.HeaderButton;
import com.calbeza.mainmodule.MainCardStackHost;
import com.calbeza.mainmodule.promospage.PromosPage;
import com.calbeza.mainmodule.tabs.mybets.MyBetsTab;
import com.calbeza.openaccountmodule.OpenAccountStep;

import com.calbeza.mainmodule.GradientView;
import headerui.HeaderPresenter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PairSwitchFunction0 implements Function0 {
    public final int index;
    public final Object first;
    public final Object second;

    public PairSwitchFunction0(int i, Object obj, Object obj2) {
        this.index = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        // Each field is read once into a local, and every case casts those same two references.
        Object second = this.second;
        Object first = this.first;
        switch (this.index) {
            case 0:
                {
                    CardEntry entry = (CardEntry) second;
                    // Here first is the holder and second the entry, passed in stored order.
                    return CardStack.addEntry((CardStack.CardHolder) first, entry);
                }
            case 1:
                return RacingCardView.applyGradient((RacingCardView) first, (GradientView) second);
            case 2:
                return MainCardStackHost.onStackState((MainCardStackHost) first, (CardStackState) second);
            case 3:
                return PromosPage.attachCardStack((CardStack) first, (PromosPage) second);
            case 4:
                {
                    int layoutId = MyBetsTab.layoutId;
                    ((MyBetsTab) first).runWhenReady((Function0) second);
                    return Unit.INSTANCE;
                }
            case 5:
                return OpenAccountStep.runAfter((OpenAccountStep) first, (Function0) second);
            // Index 6 and any value outside 0 to 5, including negatives, bind a header button.
            default:
                {
                    HeaderPresenter presenter = (HeaderPresenter) first;
                    // The call takes the button (second) before the presenter (first).
                    return HeaderPresenter.bindButton((HeaderButton) second, presenter);
                }
        }
    }
}
