/*
 * Two-argument Kotlin function over a captured target, with three routes chosen by kind. Kind 0
 * passes the target as a Function2, with two booleans, to FormFieldProcessor.invokeBooleanPair.
 * Kind 1 passes them to LabelledFormField.onValidateChanged. Any other kind passes a byte array
 * and an HttpResponse to MainActivity.handleAuthResponseStatic.
 */
package com.calbeza.formlib;

import com.calbeza.gen6.net.HttpResponse;
import com.calbeza.openaccountmodule.LabelledFormField;
import com.calbeza.sportsbook.MainActivity;

import kotlin.jvm.functions.Function2;

public final class FunctionDispatcher2 implements Function2 {
    public final int kind;
    public final Object target;

    public FunctionDispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        // Kinds 0 and 1 both take two Booleans, so only the target's type tells them apart; a
        // target of the other kind's type fails the cast.
        switch (this.kind) {
            case 0:
                return FormFieldProcessor.invokeBooleanPair((Function2) this.target, ((Boolean) first).booleanValue(), ((Boolean) second).booleanValue());
            case 1:
                return LabelledFormField.onValidateChanged((LabelledFormField) this.target, ((Boolean) first).booleanValue(), ((Boolean) second).booleanValue());
            default:
                return MainActivity.handleAuthResponseStatic((MainActivity) this.target, (byte[]) first, (HttpResponse) second);
        }
    }
}
