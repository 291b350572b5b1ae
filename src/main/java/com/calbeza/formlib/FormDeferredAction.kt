/*
 * Each call decrements the shared counter; only the call reaching zero passes flag to onResult.
 */
package com.calbeza.formlib

class FormDeferredAction(val state: kotlin.jvm.internal.Ref.IntRef, val onResult: (Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef) : () -> Any? {
    override fun invoke(): Any? {
        return if (--state.element == 0) onResult(flag.element) else Unit
    }
}
