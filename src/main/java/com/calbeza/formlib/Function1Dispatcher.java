/*
 * Stateless one-argument Kotlin function whose kind picks the behaviour. Kind 0 takes a Boolean
 * and returns Unit, kinds 1 and 2 map a Float through an easing curve, and any other kind hands a
 * byte array to OffersManager.OffersApi.onClaimResponse.
 */
package com.calbeza.formlib;

import com.calbeza.gen6.ui.ExponentialEasings;
import com.calbeza.gen6.ui.QuartEasing;
import com.calbeza.membersmenumodule.OffersManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Function1Dispatcher implements Function1 {
    public final int kind;

    public Function1Dispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            // The argument must still be a non-null Boolean, because the cast and unboxing run
            // before Unit is returned.
            case 0:
                ((Boolean) value).booleanValue();
                FormFieldDefaults defaults = FormFieldDefaults.INSTANCE;
                return Unit.INSTANCE;
            case 1:
                return ExponentialEasings.easeOutExpo((Float) value);
            case 2:
                return QuartEasing.easeIn((Float) value);
            default:
                return OffersManager.OffersApi.onClaimResponse((byte[]) value);
        }
    }
}
