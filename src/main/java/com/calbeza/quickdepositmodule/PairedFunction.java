/*
 * One-argument callback with a selector and two stored objects. Selector 0 takes a Float and sets
 * it as the height of the first object, cast to QuickDepositRowLayout.
 */
package com.calbeza.quickdepositmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class PairedFunction implements Function1
{
    public final int value;
    public final Object first;
    public final Object second;

    public PairedFunction(int value, Object first, Object second) {
        this.value = value;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.value) {
            case 0:
                {
                    float floatValue = (Float) input;
                    ((QuickDepositRowLayout) this.first).setHeight(floatValue);
                    return Unit.INSTANCE;
                }
            default:
                {
                    String text = (String) input;
                    // Joins with single spaces through string conversion; for example, input "a"
                    // with first 1 and second 2 yields "a 1 2", and a null object appears as
                    // "null".
                    return text + " " + this.first + " " + this.second;
                }
        }
    }
}
