/*
 * Same countdown as the load step: earlier calls return Unit, and at zero block receives flag,
 * then ready.
 */
package com.calbeza.formlib

class FormSaveAction(val state: kotlin.jvm.internal.Ref.IntRef, val block: (Any?, Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef, val ready: kotlin.jvm.internal.Ref.BooleanRef) : () -> Any? {
    override fun invoke(): Any? {
        return if (--state.element == 0) block(flag.element, ready.element) else Unit
    }
}
