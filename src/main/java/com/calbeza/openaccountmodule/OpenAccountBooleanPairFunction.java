/*
 * Accepts two Boolean arguments as a Kotlin Function2, unboxes them and returns Unit. A null or
 * non-Boolean argument throws during unboxing.
 */
package com.calbeza.openaccountmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OpenAccountBooleanPairFunction implements Function2 {
    @Override // kotlin.jvm.functions.Function2
            public final java.lang.Object invoke(Object obj, Object obj2) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        boolean booleanValue2 = ((Boolean) obj2).booleanValue();
        int padding = OpenAccountInputField.PADDING;
        return Unit.INSTANCE;
    }
}
