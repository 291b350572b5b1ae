/*
 * A Kotlin Function2 over two Booleans that unboxes both and returns Unit. Passing null or another
 * type throws before Unit is returned.
 */
package com.calbeza.openaccountmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OpenAccountBooleanPairUnit implements Function2 {
    @Override // kotlin.jvm.functions.Function2
            public final java.lang.Object invoke(Object obj, Object obj2) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        boolean booleanValue2 = ((Boolean) obj2).booleanValue();
        PickerFormField.Companion companion = PickerFormField.Companion;
        return Unit.INSTANCE;
    }
}
