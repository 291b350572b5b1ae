/*
 * A zero-argument function holding two objects that, by kind, runs one of eight actions. The first
 * object is the main one and the second its argument. Kinds 4 and 6 have side effects and return
 * Unit. Kind 5 builds a new SiteSearchCard from a Context and a MainModule on every invoke. The
 * other kinds return the called helper's result.
 */
package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.mainmodule.InPlayCard;
import com.calbeza.mainmodule.MainModule;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.mainmodule.WebHistoryController;
import com.calbeza.openaccountmodule.KeyboardAwareFormView;
import com.calbeza.openaccountmodule.ScrollOffsetView;
import com.calbeza.racingswitcher.RacingSwitcherView3;
import com.calbeza.racingswitcher.SwitcherPage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import stack.StackEntry;

public final class ThunkDispatcher implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The parameter named firstArgType is the branch selector stored in kind.
     */
    public ThunkDispatcher(int firstArgType, Object firstArg, Object secondArg) {
        this.kind = firstArgType;
        this.first = firstArg;
        this.second = secondArg;
    }

    @Override
    public final Object invoke() {
        // Holds the second object for every branch despite its name. Each branch casts it to the
        // type it needs.
        Object siteSearchCard = this.second;
        Object obj = this.first;
        switch (this.kind) {
            case 0:
                CardStack cardStack = (CardStack) obj;
                // showCard takes the card before the stack, the reverse of the stored order.
                Object got = CardStack.showCard((Card) siteSearchCard, cardStack);
                return got;
            case 1:
                return CardStackView2.applyEntry((CardStackView2) obj, (StackEntry) siteSearchCard);
            case 2:
                WebViewCard webViewCard = (WebViewCard) obj;
                Object got2 = WebViewCard.attachWebView(webViewCard, (BridgedWebView) siteSearchCard);
                return got2;
            case 3:
                return WebHistoryController.restoreHistory((ComponentView) obj, (WebHistoryController) siteSearchCard);
            case 4:
                int i = InPlayCard.maxStackDepth;
                InPlayCard inPlayCard = (InPlayCard) obj;
                // The second object must be a Function0. It is handed to closeThenInvoke and is
                // not run here.
                inPlayCard.closeThenInvoke((Function0) siteSearchCard);
                return Unit.INSTANCE;
            case 5:
                int stable = MainModule.stable;
                return new SiteSearchCard((Context) obj, (MainModule) siteSearchCard);
            case 6:
                ValidatedScrollView validatedScrollView = (ValidatedScrollView) obj;
                ComponentView exitView = (ScrollOffsetView) siteSearchCard;
                KeyboardAwareFormView.FormStyles formStyles = KeyboardAwareFormView.formStyles;
                // Copies the ScrollOffsetView's height onto the scroll view, reading it when
                // invoke runs rather than at construction.
                validatedScrollView.setHeight(exitView.getComponentHeight());
                return Unit.INSTANCE;
            // Any kind outside 0 to 6 expects a RacingSwitcherView3 and a SwitcherPage.
            default:
                return RacingSwitcherView3.selectPage((RacingSwitcherView3) obj, (SwitcherPage) siteSearchCard);
        }
    }
}
