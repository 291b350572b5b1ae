/*
 * Adapts two boolean-pair callbacks to Kotlin's Function2. Both arguments must be boxed Booleans.
 */
package com.calbeza.openaccountmodule;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OpenAccountBooleanFunction implements Function2 {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function2
            public final java.lang.Object invoke(Object obj, Object obj2) {
        if (this.kind == 0) {
            // Kind 0 treats the target as a PasswordField. Other kinds treat it as a Function0 and
            // pass it to invokeIfTrueCallback along with both flags.
            return PasswordField.underlineAction((PasswordField) this.target, ((Boolean) obj).booleanValue(), ((Boolean) obj2).booleanValue());
        }
        return StateFieldView.invokeIfTrueCallback((Function0) this.target, ((Boolean) obj).booleanValue(), ((Boolean) obj2).booleanValue());
    }

    public OpenAccountBooleanFunction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
