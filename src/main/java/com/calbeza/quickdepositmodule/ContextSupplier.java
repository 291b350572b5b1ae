/*
 * Supplier bound to an owner object and a selector. Selector 0 returns Unit, while any other
 * selector builds a new ValidatedScrollView from the owner, which must then be an Android Context;
 * each such call creates a separate view.
 */
package com.calbeza.quickdepositmodule;

import android.content.Context;

import com.calbeza.gen6.ui.ValidatedScrollView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ContextSupplier implements Function0
{
    public final int value;
    public final Object owner;

    public ContextSupplier(Object owner, int value) {
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object owner = this.owner;
        switch (this.value) {
            case 0:
                return Unit.INSTANCE;
            default:
                {
                    return new ValidatedScrollView((Context) owner);
                }
        }
    }
}
