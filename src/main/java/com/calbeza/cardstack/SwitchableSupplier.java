/*
 * A zero-argument function that computes one of five results from the stored value, chosen by
 * kind. Depending on the kind, the value is a WebViewCard, a CardStack, an Integer, a
 * ComponentView or a CardStackSection.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SwitchableSupplier implements Function0 {
    public final int kind;
    public final Object value;

    public SwitchableSupplier(Object obj, int i) {
        this.kind = i;
        this.value = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object valueOf;
        Object obj = this.value;
        switch (this.kind) {
            case 0:
                valueOf = WebviewCardMessageHandler.forCard((WebViewCard) obj);
                break;
            case 1:
                CardStack.Companion companion = CardStack.Companion;
                ((CardStack) obj).endReplay();
                // The result of endReplay is not used. Unit is returned so the function still
                // yields a value.
                valueOf = Unit.INSTANCE;
                break;
            case 2:
                CardStack.Companion companion2 = CardStack.Companion;
                // Widens the Integer to a Float: 3 becomes 3.0f, but 16777217 becomes 16777216.0f
                // because a float cannot hold it exactly. A null value throws NullPointerException
                // on unboxing.
                valueOf = Float.valueOf(((Integer) obj).intValue());
                break;
            case 3:
                valueOf = WebCard.measureCard((ComponentView) obj);
                break;
            // Any kind other than 0 to 3 expects a CardStackSection.
            default:
                valueOf = CardStackSection.measureSection((CardStackSection) obj);
                break;
        }
        return valueOf;
    }
}
