/*
 * Returns 1.0 boxed as Float whatever selector was given to the constructor, since both branches
 * yield the same number.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class FloatDefaultSupplier implements Function0
{
    public final int value;

    public FloatDefaultSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    return 1.0F;
                }
            default:
                {
                    return 1.0F;
                }
        }
    }
}
