/*
 * Implements a two-Boolean Kotlin Function2 whose branches, for kind 0 and for every other kind,
 * both unbox the two arguments and return Unit.
 */
package com.calbeza.openaccountmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OpenAccountBooleanPairAction implements Function2 {
    public final int kind;

    public OpenAccountBooleanPairAction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function2
            public final java.lang.Object invoke(Object obj, Object obj2) {
        if (this.kind == 0) {
            // Unboxing makes a null or non-Boolean argument throw, and this holds for kind 0 and
            // every other kind alike.
            boolean booleanValue = ((Boolean) obj).booleanValue();
            boolean booleanValue2 = ((Boolean) obj2).booleanValue();
            int padding = PasswordField.PADDING;
            return Unit.INSTANCE;
        }
        boolean booleanValue3 = ((Boolean) obj).booleanValue();
        boolean booleanValue4 = ((Boolean) obj2).booleanValue();
        int nibOffset = OpenAccountUsernameField.NIB_OFFSET;
        return Unit.INSTANCE;
    }
}
