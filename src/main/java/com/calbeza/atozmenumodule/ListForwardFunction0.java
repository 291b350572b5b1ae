/*
 * Captures an owner and an argument at construction and, when invoked with no arguments, passes
 * both to one of eight actions chosen by kind. Both fields are plain Object, so each branch casts
 * them to the types its target expects. Constructing with the wrong pair for a kind fails only
 * when invoke runs, with ClassCastException.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.cardstack.CardStack;
import com.calbeza.cardstack.WebViewCard;
import com.calbeza.gen6.data.TopicSubscriptionManager;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.loginmodule.LoginManager;
import com.calbeza.membersmenumodule.AlertsPopupView;
import com.calbeza.pushnotificationslib.EventAlertsResponse;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.quickdepositmodule.QuickDepositView2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ListForwardFunction0 implements Function0 {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ListForwardFunction0(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        Object arg = this.argument;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                return AtoZMenu.onItemDeselectedInAll((AtoZMenu) owner, (AtoZClassificationItem) arg);
            case 1:
                return CardStack.setCards((CardStack) owner, (List) arg);
            case 2:
                BridgedWebView wv = (BridgedWebView) arg;
                return WebViewCard.onTitleChanged((WebViewCard) owner, wv);
            case 3:
                TopicSubscriptionManager.Companion companion = TopicSubscriptionManager.Companion;
                ((Function1) owner).invoke((String) arg);
                // Kind 3 treats the owner itself as the callback: the argument is cast to String
                // and given to it, and Unit replaces whatever it returns.
                return Unit.INSTANCE;
            case 4:
                int margin = LoggedInHeaderView2.MARGIN_DP;
                // Kind 4 is the only branch that builds an object directly: a new QuickDepositView
                // from the owner Context and the header view.
                return new QuickDepositView((Context) owner, (LoggedInHeaderView2) arg);
            case 5:
                return LoginManager.invokeRevertAuthToken((LoginManager) owner, (LoginManager.RevertAuthTokenCallback) arg);
            case 6:
                // Here the subscription is stored as owner and the popup view as argument.
                return AlertsPopupView.openSubscription((EventAlertsResponse.EventAlertClassification.EventAlertSubscription) owner, (AlertsPopupView) arg);
            default:
                return QuickDepositView2.createGooglePayProcessor((QuickDepositView2) owner, (Context) arg);
        }
    }
}
