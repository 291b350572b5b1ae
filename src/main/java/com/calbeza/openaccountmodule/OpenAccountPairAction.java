/*
 * Adapts a no-argument action to a two-Boolean Kotlin Function2. It unboxes both flags, ignores
 * their values and runs the wrapped action.
 */
package com.calbeza.openaccountmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OpenAccountPairAction implements Function2 {

    public final Function0 action;

    public OpenAccountPairAction(Function0 function0) {
        this.action = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        boolean booleanValue2 = ((Boolean) obj2).booleanValue();
        FormFieldGroup.Companion company = FormFieldGroup.Companion;
        // The action runs on every call, whatever the two flags are.
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
