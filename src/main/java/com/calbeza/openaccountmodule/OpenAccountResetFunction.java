/*
 * A Kotlin Function0 that reads the spinner's initial rotation constant and returns Unit.
 */
package com.calbeza.openaccountmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAccountResetFunction implements Function0 {
    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        int initialRotation = SpinnerView.INITIAL_ROTATION;
        return Unit.INSTANCE;
    }
}
