/*
 * Two-argument Kotlin function over a captured target. Kind 0 treats the target as a Function2 and
 * hands it two unboxed booleans through FormFieldProcessor.invokeBooleanPairAlt. Any other kind
 * treats the target as an InPlayOfferView and passes two Strings to InPlayOfferView.updateState.
 */
package com.calbeza.formlib;

import com.calbeza.membersmenumodule.InPlayOfferView;

import kotlin.jvm.functions.Function2;

public final class FormFunction2 implements Function2 {
    public final int kind;
    public final Object target;

    public FormFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Unboxing means a null argument throws NullPointerException here.
                return FormFieldProcessor.invokeBooleanPairAlt((Function2) this.target, ((Boolean) first).booleanValue(), ((Boolean) second).booleanValue());
            default:
                return InPlayOfferView.updateState((InPlayOfferView) this.target, (String) first, (String) second);
        }
    }
}
