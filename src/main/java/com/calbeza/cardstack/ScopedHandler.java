/*
 * A single-argument function that holds an owner view and a second value and sends invoke to one
 * of two static helpers by kind. Kind 0 treats the value as a String and the argument as a
 * CardStackCallback. Any other kind treats the value as a SwitcherCard and the argument as a
 * String.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.racingswitcher.SwitcherCard;

import callback.CardStackCallback;

import kotlin.jvm.functions.Function1;

public final class ScopedHandler implements Function1 {
    public final int kind;
    public final LayoutView owner;
    public final Object value;

    public ScopedHandler(int i, LayoutView layoutView, Object obj) {
        this.kind = i;
        this.owner = layoutView;
        this.value = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object registerScopedHandler;
        switch (this.kind) {
            case 0:
                // The owner must be a WebViewCard here, even though the field is typed LayoutView.
                // For the other branch it must be a RacingCardStackPage.
                registerScopedHandler = WebviewCardMessageHandler.dispatchMessage((WebViewCard) this.owner, (String) this.value, (CardStackCallback) p1);
                break;
            default:
                registerScopedHandler = RacingCardStackPage.selectCard((RacingCardStackPage) this.owner, (SwitcherCard) this.value, (String) p1);
                break;
        }
        return registerScopedHandler;
    }
}
