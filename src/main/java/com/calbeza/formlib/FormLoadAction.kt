/*
 * Decrements the shared counter on each call; the call reaching zero invokes block with flag, then
 * ready.
 */
package com.calbeza.formlib

class FormLoadAction(val state: kotlin.jvm.internal.Ref.IntRef, val block: (Any?, Any?) -> Any?, val flag: kotlin.jvm.internal.Ref.BooleanRef, val ready: kotlin.jvm.internal.Ref.BooleanRef) : () -> Any? {
    override fun invoke(): Any? {
        return if (--state.element == 0) block(flag.element, ready.element) else Unit
    }
}
