/*
 * Supplies a fixed float as a Kotlin no-argument function, boxing the value stored at construction
 * each time invoke runs.
 */
package app.dispatch;

import kotlin.jvm.functions.Function0;

public final class ConstantFloatSupplier implements Function0 {

    public final float value;

    public ConstantFloatSupplier(float f) {
        this.value = f;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        LoginView.Companion companion = LoginView.Companion;
        return Float.valueOf(this.value);
    }
}
