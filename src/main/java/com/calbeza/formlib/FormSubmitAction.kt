package com.calbeza.formlib

import com.calbeza.gen6.data.ComponentRegistry

/**
 * The flag is passed before state, which is not the constructor order; any call throws if the
 * target, argument or input has another type.
 */
class FormSubmitAction(val state: kotlin.jvm.internal.Ref.IntRef, val onResult: (Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef) : (Validatable, Boolean, ComponentRegistry) -> Any? {
    // Forwards the field trigger together with the captured state to FormFieldProcessor
    override fun invoke(p1: Validatable, p2: Boolean, p3: ComponentRegistry): Any? {
        flag.element = flag.element && p2
        return if (--state.element == 0) onResult(flag.element) else Unit
    }
}
