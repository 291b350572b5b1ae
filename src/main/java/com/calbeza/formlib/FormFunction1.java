/*
 * One-argument Kotlin function bound to a FormFieldProcessor. Kind 0 looks up a field by the
 * String it receives, and any other kind validates the Validatable it receives; both go through
 * static FormFieldProcessor methods.
 */
package com.calbeza.formlib;

import kotlin.jvm.functions.Function1;

public final class FormFunction1 implements Function1 {
    public final int kind;
    public final FormFieldProcessor target;

    public FormFunction1(FormFieldProcessor formFieldProcessor, int kind) {
        this.kind = kind;
        this.target = formFieldProcessor;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Every kind other than 0 falls to validation, so the argument must then be a Validatable.
        switch (this.kind) {
            case 0:
                return FormFieldProcessor.lookupFieldByName(this.target, (String) value);
            default:
                return FormFieldProcessor.validateTarget(this.target, (Validatable) value);
        }
    }
}
