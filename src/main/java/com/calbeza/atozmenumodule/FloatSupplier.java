/*
 * Returns the float captured at construction, boxed, on every invoke. Both branches produce the
 * same value, so the selector never changes the result.
 */
package com.calbeza.atozmenumodule;

public final class FloatSupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final float value;

    public FloatSupplier(float f, int i) {
        this.selector = i;
        this.value = f;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        float f = this.value;
        switch (this.selector) {
            case 0: {
                int companion = AtoZMenuView3.$stable;
                // Float.valueOf boxes the captured primitive to fit the Object return type.
                return Float.valueOf(f);
            }
            default:
                return Float.valueOf(f);
        }
    }
}
