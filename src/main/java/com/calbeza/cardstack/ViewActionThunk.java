/*
 * A zero-argument function holding two objects that, by kind, runs one of five actions. Kinds 0 to
 * 3 use the first object as receiver and the second as argument. Kind 2 posts a String through a
 * WebViewMessageBridge and returns Unit. Any kind outside 0 to 3 builds a new SearchController
 * from a Context and a SiteSearchCard.
 */
package com.calbeza.cardstack;

import android.content.Context;
import android.view.View;

import com.calbeza.gen6.ui.WebViewMessageBridge;
import com.calbeza.lateralswitcher.LateralSwitcherIconView;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.racingnavbarcommon.BaseNavBarController;
import com.calbeza.sitesearchmodule.SearchController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewActionThunk implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ViewActionThunk(int firstArgType, Object firstArg, Object secondArg) {
        this.kind = firstArgType;
        this.first = firstArg;
        this.second = secondArg;
    }

    @Override
    public final Object invoke() {
        Object inPlayCard;
        Object obj = this.second;
        // Despite its name, this local holds the first object, which is the receiver in kinds 0 to
        // 3 and the Context in the default branch.
        Object got = this.first;
        switch (this.kind) {
            case 0:
                RacingCardView racingCardView = (RacingCardView) got;
                inPlayCard = RacingCardView.attachNavBar(racingCardView, (BaseNavBarController) obj);
                break;
            case 1:
                WebFooterView.WebFooterChromeClient chromeClient = (WebFooterView.WebFooterChromeClient) got;
                inPlayCard = WebFooterView.WebFooterChromeClient.positionChromeView(chromeClient, (View) obj);
                break;
            case 2:
                ((WebViewMessageBridge) got).postMessage((String) obj);
                // The result of postMessage is not used. Unit is returned so the function still
                // yields a value.
                inPlayCard = Unit.INSTANCE;
                break;
            case 3:
                LateralSwitcherIconView iconView = (LateralSwitcherIconView) got;
                inPlayCard = LateralSwitcherIconView.createCharityIcon(iconView, (Context) obj);
                break;
            default:
                int i = SiteSearchCard.MAX_VISIBLE_ITEMS;
                // A new SearchController is created on every invoke, and nothing is cached between
                // calls.
                inPlayCard = new SearchController((Context) got, (SiteSearchCard) obj);
                break;
        }
        return inPlayCard;
    }
}
