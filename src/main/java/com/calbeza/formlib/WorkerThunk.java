/*
 * Zero-argument Kotlin function bound to one FormField2. Kind 0 returns whatever
 * FormField2.refreshFor gives for that field; any other kind calls unflag on the field and returns
 * Unit.
 */
package com.calbeza.formlib;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WorkerThunk implements Function0 {
    public final int kind;
    public final FormField2 worker;

    public WorkerThunk(FormField2 formField, int kind) {
        this.kind = kind;
        this.worker = formField;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The field is read once before the switch, so both branches act on the same captured
        // instance.
        FormField2 formField = this.worker;
        switch (this.kind) {
            case 0:
                return FormField2.refreshFor(formField);
            default:
                int depth = FormFieldProcessor.processingDepth;
                formField.unflag();
                return Unit.INSTANCE;
        }
    }
}
