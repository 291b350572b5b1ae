/*
 * Two-argument Kotlin function over a captured target. Kind 0 forwards a byte array and an
 * HttpResponse to PageResponseHandler.onData for that handler. Any other kind forwards two unboxed
 * booleans to OpenAccountUsernameField.resetUnderlineColourCallback for that field.
 */
package com.calbeza.gen6.data;

import com.calbeza.gen6.net.HttpResponse;
import com.calbeza.openaccountmodule.OpenAccountUsernameField;

import kotlin.jvm.functions.Function2;

public final class DataFunction2 implements Function2 {
    public final int kind;
    public final Object target;

    public DataFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        // The target must match the kind's type; the casts are checked only when invoke runs.
        switch (this.kind) {
            case 0:
                return PageResponseHandler.onData((PageResponseHandler) this.target, (byte[]) first, (HttpResponse) second);
            default:
                return OpenAccountUsernameField.resetUnderlineColourCallback((OpenAccountUsernameField) this.target, ((Boolean) first).booleanValue(), ((Boolean) second).booleanValue());
        }
    }
}
